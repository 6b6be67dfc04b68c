/*
 * Reports three tamper indicators: whether a debugger is connected right now, whether the app's
 * manifest marks it debuggable, and whether VerifyRoot considers the device rooted. Each check
 * reports any error to CrashReporter and answers false, so false means either that nothing was
 * detected or that the check failed.
 */
package com.renvelia.devicefingerprint.datacollectors

import android.content.Context
import android.content.pm.ApplicationInfo
import android.os.Debug
import com.renvelia.checkRoot.VerifyRoot
import com.renvelia.devicefingerprint.tools.CrashReporter

class DebugAndRootChecker(
    private val context: Context,
    private val verifyRoot: VerifyRoot
) {

    fun isDebuggerAttached(): Boolean {
        return try {
            Debug.isDebuggerConnected()
        } catch (e: Throwable) {
            CrashReporter.report(e)
            false
        }
    }

    fun isAppDebuggable(): Boolean {
        return try {
            (context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
        } catch (e: Throwable) {
            CrashReporter.report(e)
            false
        }
    }

    fun isDeviceRooted(): Boolean {
        return try {
            verifyRoot.isRooted()
        } catch (e: Throwable) {
            CrashReporter.report(e)
            false
        }
    }
}
