/*
 * Gives read access to a private debug flag that starts as false.
 */
package com.renvelia.base

object DebugState {
    private var debugEnabled = false

    fun isDebugEnabled() = debugEnabled
}
