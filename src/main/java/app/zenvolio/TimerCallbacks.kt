/*
 * Declares callbacks for idle work with a frame time, timers by ID, and time-drift warnings.
 */
package app.zenvolio

import com.facebook.react.bridge.WritableArray

interface TimerCallbacks {
    fun callIdleCallbacks(frameTime: Double)
    fun callTimers(timerIDs: WritableArray)
    fun emitTimeDriftWarning(warningMessage: String)
}
