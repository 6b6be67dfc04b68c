/*
 * Module contract: given an app context, it runs and returns its outcome directly.
 */
package com.renvelia.base

import android.content.Context

interface ModuleSubmitter {
    fun submit(applicationContext: Context): ModuleResult
}
