/*
 * Runs suspending work in the injected scope. Any thrown Throwable is sent to logcat, then to the
 * shared analytics logger when one is set, and then to the optional onCatch callback.
 */
package com.renvelia.devicefingerprint.usecases

import android.util.Log

import com.renvelia.devicefingerprint.BureauAPIInternal

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

internal class IOCoroutineDispatcher(
    private val coroutineScopeIO: CoroutineScope
) {
    fun launch(
        onCatch: (suspend (Throwable) -> Unit)? = null,
        onTry: suspend CoroutineScope.() -> Unit
    ): Job {
        return coroutineScopeIO.launch {
            // CancellationException is also a Throwable, so cancelling the returned Job lands in
            // this catch too. The Job then completes without rethrowing.
            try {
                onTry()
            } catch (ex: Throwable) {
                Log.e("BureauCrash", "run: ${ex.message}")
                Log.e("BureauCrash", "run: ${ex.localizedMessage}")
                Log.e("BureauCrash","run: ${ex.stackTraceToString()}" )
                BureauAPIInternal.sharedAnalyticsLogger?.logError("HandledCrash", ex)
                onCatch?.invoke(ex)
            }
        }
    }
}
