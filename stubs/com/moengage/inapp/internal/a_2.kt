// Stand-in for MoEngage's in-app module state (minified com.moengage.inapp.internal; MoEngage isn't served).
package com.moengage.inapp.internal

/** Whether in-apps are enabled for the app (they are unless the app turned them off). */
class a_2 private constructor() {
    @Volatile
    var isEnabled = true
        private set

    fun E(enabled: Boolean) {
        isEnabled = enabled
    }

    companion object c {
        private val instance = a_2()

        @JvmStatic
        fun a(): a_2 = instance
    }
}
