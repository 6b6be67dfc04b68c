/*
 * Shows the NFC step of a workflow. It logs the call at debug level under a tag taken from the
 * calling class. It then shows one of two fragments, chosen by reader.showInstruction, with the
 * state in a bundle. In both cases it finally clears the activity's recreated flag.
 */
package co.belrabex.hyperkyc.webCore.ui

import android.app.Application
import android.os.Build

import androidx.core.os.bundleOf

import co.belrabex.hyperkyc.AnonymousSuffixPattern
import co.belrabex.hyperkyc.DebugFlags
import co.belrabex.hyperkyc.LogUtils
import co.belrabex.hyperkyc.NFCInstructionFragment
import co.belrabex.hyperkyc.StackTraceUtil
import co.belrabex.hyperkyc.ui.models.WorkflowUIState
import co.belrabex.hyperkyc.ui.nfc.WebCoreNFCReaderFragment

import java.util.Objects

import app.logging.Logger

class NfcReaderHandler(private val activity: HKWebCoreActivity, private val reader: WorkflowUIState.NFCReader) {
    suspend fun invoke() {
        val level = Logger.LogLevel.DEBUG
        val logger = Logger.getInstance()
        val tagBuilder = StringBuilder()
        // log tag from the caller's simple class name
        val element = StackTraceUtil.caller("Throwable().stackTrace") as StackTraceElement?
        var tag = element?.className?.substringAfterLast('.')
            ?: HKWebCoreActivity::class.java.canonicalName ?: "N/A"
        // Strips every match of the anonymousSuffix pattern from the tag; with no match the tag is
        // kept unchanged.
        val matcher = AnonymousSuffixPattern.anonymousSuffix.matcher(tag)
        if (matcher.find()) {
            tag = matcher.replaceAll("")
        }
        // Before API 26 log tags are limited to 23 characters, so a 30-character class name keeps
        // only characters 0 to 22.
        if (tag.length > 23 && Build.VERSION.SDK_INT < 26) {
            tag = tag.substring(0, 23)
        }
        val message = "startNFCFlow() called with: nfcUIState = $reader"
        // The fallback below runs only when LogUtils.appendAndLog returns false.
        if (!LogUtils.appendAndLog(tagBuilder.append(tag).append(" - "), message, " ", logger, level)) {
            // If the reflective lookup or cast fails, the fallback value can never contain
            // co.belrabex, so the debug block is skipped.
            val packageName = runCatching {
                (Class.forName("android.app.AppGlobals").getMethod("getInitialApplication")
                    .invoke(null) as Application).packageName
            }.getOrDefault("")
            if (DebugFlags.isDebugEnabled() && packageName.contains("co.belrabex")) {
                val debugElement = StackTraceUtil.caller("Throwable().stackTrace") as StackTraceElement?
                var debugTag = debugElement?.className?.substringAfterLast('.')
                    ?: HKWebCoreActivity::class.java.canonicalName ?: "N/A"
                val debugMatcher = AnonymousSuffixPattern.anonymousSuffix.matcher(debugTag)
                if (debugMatcher.find()) {
                    debugTag = debugMatcher.replaceAll("")
                }
                if (debugTag.length > 23 && Build.VERSION.SDK_INT < 26) {
                    debugTag.substring(0, 23)
                }
                Objects.toString(reader)
            }
        }
        // The fragments read the state under different bundle keys, nfcReaderUIState and
        // nfcUIState, and only the reader fragment gets the nfcFragment tag.
        if (reader.showInstruction) {
            activity.showFragment(NFCInstructionFragment(), bundleOf("nfcReaderUIState" to reader))
        } else {
            activity.showFragment(WebCoreNFCReaderFragment(), bundleOf("nfcUIState" to reader), "nfcFragment")
        }
        // Cleared after either fragment is shown, so the next reader of the flag sees false unless
        // it is set again.
        activity.viewModel().activityState().isActivityRecreated = false
    }
}
