package com.renvelia.autoclickdetection

import android.app.Activity
import android.app.Application
import android.view.MotionEvent
import android.view.Window
import com.google.gson.JsonObject
import com.renvelia.devicefingerprint.analytics.EventLogger
import com.renvelia.devicefingerprint.tools.CrashReporter
import com.renvelia.devicefingerprint.usecases.IOCoroutineDispatcher

/**
 * Watches the touches that reach one activity's window. A press whose pointer has no known tool
 * type (no finger, stylus, mouse or eraser) was injected by software: it is reported to the
 * callback and logged as an analytics event. One activity is watched at a time.
 */
class AutoClickMonitor internal constructor(
    private val application: Application,
    private val analyticsLogger: EventLogger,
    private val ioDispatcher: IOCoroutineDispatcher,
) {
    private var window: Window? = null
    private var originalCallback: Window.Callback? = null

    fun startDetection(activity: Activity, callback: AutoClickDetectorCallback) {
        try {
            stopDetection()
            val window = activity.window
            val original = window.callback
            window.callback = object : Window.Callback by original {
                override fun dispatchTouchEvent(event: MotionEvent): Boolean {
                    if (event.actionMasked == MotionEvent.ACTION_DOWN &&
                        event.getToolType(0) == MotionEvent.TOOL_TYPE_UNKNOWN
                    ) {
                        onAutoClick(activity, event.x, event.y, callback)
                    }
                    return original.dispatchTouchEvent(event)
                }
            }
            this.window = window
            originalCallback = original
        } catch (t: Throwable) {
            CrashReporter.report(t)
        }
    }

    /** Gives the window its own callback back; nothing happens when nothing is watched. */
    fun stopDetection() {
        originalCallback?.let { window?.callback = it }
        window = null
        originalCallback = null
    }

    private fun onAutoClick(activity: Activity, x: Float, y: Float, callback: AutoClickDetectorCallback) {
        callback.onAutoClickDetected(x, y)
        ioDispatcher.launch {
            analyticsLogger.logEvent(EVENT, JsonObject().apply {
                addProperty("activity", activity.javaClass.name)
                addProperty("x", x)
                addProperty("y", y)
            })
        }
    }

    private companion object {
        const val EVENT = "AutoClickDetected"
    }
}
