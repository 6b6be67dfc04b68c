/*
 * Drives a three-step NFC progress display by publishing one NFCUIFlowModel at a time through
 * uiStateFlow. loadUIStates must run first to fill models with Ready, Failed and Initial entries,
 * in that order, because every other method indexes or searches that list. updateFlow steps
 * forward through the list by currentIndex, while nfcTurnedOff, onCardDisconnected and
 * updateStatus jump to a named state and move currentIndex to it. Every public method except
 * disableAllExcept first writes a debug log line tagged with the calling class name.
 */
package co.belrabex.hyperkyc.ui.nfc

import kotlinx.coroutines.flow.MutableStateFlow

import android.app.Application
import android.os.Build

import co.belrabex.hyperkyc.AnonymousSuffixPattern
import co.belrabex.hyperkyc.StackTraceUtil
import co.belrabex.hyperkyc.LogUtils
import co.belrabex.hyperkyc.DebugFlags

import app.logging.Logger

class NfcUiFlowController {

    /**
     * Starts as null and holds only the latest published model; StateFlow keeps just the last
     * value, so several assignments in one call may reach collectors as only the final one.
     */
    val uiStateFlow = MutableStateFlow<NFCUIFlowModel?>(
        null
    )
    /**
     * Position in models of the entry updateFlow marks next; updateFlow adds one, and updateStatus
     * resets it to the index of the state it publishes.
     */
    var currentIndex = 0
    /**
     * Filled only by loadUIStates; a second call appends three more entries, and lookups by
     * uiState keep finding the first set.
     */
    val models = arrayListOf<NFCUIFlowModel>()

    fun nfcTurnedOff() {
        val level = Logger.LogLevel.DEBUG
        val logger = Logger.getInstance()
        val builder = StringBuilder()
        // The tag is the calling frame's simple class name, falling back to this class's canonical
        // name, or "N/A" when neither is available.
        val element = StackTraceUtil.caller("Throwable().stackTrace") as StackTraceElement?
        var tag = element?.className?.substringAfterLast('.')
            ?: NfcUiFlowController::class.java.canonicalName ?: "N/A"
        val matcher = AnonymousSuffixPattern.anonymousSuffix.matcher(tag)
        if (matcher.find()) {
            tag = matcher.replaceAll("")
        }
        // On SDK levels below 26 a 30-character name is cut to its first 23 characters; the same
        // tag steps open the methods below.
        if (tag.length > 23 && Build.VERSION.SDK_INT < 26) {
            tag = tag.substring(0, 23)
        }
        if (!LogUtils.appendAndLog(builder, tag, " - nfcTurnedOff() called ", logger, level)) {
            // Reflection on AppGlobals reads the package name; any failure yields an empty string,
            // which skips the debug branch.
            val packageName = runCatching {
                (Class.forName("android.app.AppGlobals").getMethod("getInitialApplication")
                    .invoke(null) as Application).packageName
            }.getOrDefault("")
            if (DebugFlags.isDebugEnabled() && packageName.contains("example.vendor")) {
                // The tag is only computed here; it is not used further
                var debugTag = (StackTraceUtil.caller("Throwable().stackTrace") as StackTraceElement?)
                    ?.className?.substringAfterLast('.')
                    ?: NfcUiFlowController::class.java.canonicalName ?: "N/A"
                val debugMatcher = AnonymousSuffixPattern.anonymousSuffix.matcher(debugTag)
                if (debugMatcher.find()) {
                    debugTag = debugMatcher.replaceAll("")
                }
                if (debugTag.length > 23 && Build.VERSION.SDK_INT < 26) {
                    debugTag.substring(0, 23)
                }
            }
        }
        // After loadUIStates the flow receives Disabled copies of Failed and then Initial, while
        // the list entries keep their own status.
        models.forEach { row ->
            if (row.uiState != NFCUIFlowModel.UiState.Ready) {
                uiStateFlow.value = row.copy(status = NFCUIFlowModel.FlowStatus.Disabled)
            }
        }
        // The last publish wins: the flow ends on a Disabled copy of Ready and currentIndex
        // returns to 0, so a later updateFlow starts again at Ready.
        updateStatus(NFCUIFlowModel.UiState.Ready, NFCUIFlowModel.FlowStatus.Disabled)
    }

    fun onCardDisconnected() {
        val level = Logger.LogLevel.DEBUG
        val logger = Logger.getInstance()
        val builder = StringBuilder()
        val element = StackTraceUtil.caller("Throwable().stackTrace") as StackTraceElement?
        var tag = element?.className?.substringAfterLast('.')
            ?: NfcUiFlowController::class.java.canonicalName ?: "N/A"
        val matcher = AnonymousSuffixPattern.anonymousSuffix.matcher(tag)
        if (matcher.find()) {
            tag = matcher.replaceAll("")
        }
        if (tag.length > 23 && Build.VERSION.SDK_INT < 26) {
            tag = tag.substring(0, 23)
        }
        if (!LogUtils.appendAndLog(builder, tag, " - onCardDisconnected() called ", logger, level)) {
            val packageName = runCatching {
                (Class.forName("android.app.AppGlobals").getMethod("getInitialApplication")
                    .invoke(null) as Application).packageName
            }.getOrDefault("")
            if (DebugFlags.isDebugEnabled() && packageName.contains("example.vendor")) {
                // The tag is only computed here; it is not used further
                var debugTag = (StackTraceUtil.caller("Throwable().stackTrace") as StackTraceElement?)
                    ?.className?.substringAfterLast('.')
                    ?: NfcUiFlowController::class.java.canonicalName ?: "N/A"
                val debugMatcher = AnonymousSuffixPattern.anonymousSuffix.matcher(debugTag)
                if (debugMatcher.find()) {
                    debugTag = debugMatcher.replaceAll("")
                }
                if (debugTag.length > 23 && Build.VERSION.SDK_INT < 26) {
                    debugTag.substring(0, 23)
                }
            }
        }
        // Acts only once some model has been published; while the flow still holds null the call
        // changes nothing.
        val model = uiStateFlow.value
        if (model?.uiState != null) {
            // Publishes Disabled copies of Ready and Initial, then the next call ends the flow on
            // Failed with Failure and sets currentIndex to 1, so a following updateFlow marks the
            // Failed entry as Processing.
            disableAllExcept(NFCUIFlowModel.UiState.Failed)
            updateStatus(NFCUIFlowModel.UiState.Failed, NFCUIFlowModel.FlowStatus.Failure)
        }
    }

    fun updateFlow() {
        val level = Logger.LogLevel.DEBUG
        val logger = Logger.getInstance()
        val builder = StringBuilder()
        val element = StackTraceUtil.caller("Throwable().stackTrace") as StackTraceElement?
        var tag = element?.className?.substringAfterLast('.')
            ?: NfcUiFlowController::class.java.canonicalName ?: "N/A"
        val matcher = AnonymousSuffixPattern.anonymousSuffix.matcher(tag)
        if (matcher.find()) {
            tag = matcher.replaceAll("")
        }
        if (tag.length > 23 && Build.VERSION.SDK_INT < 26) {
            tag = tag.substring(0, 23)
        }
        if (!LogUtils.appendAndLog(builder, tag, " - updateFlow() called  ", logger, level)) {
            val packageName = runCatching {
                (Class.forName("android.app.AppGlobals").getMethod("getInitialApplication")
                    .invoke(null) as Application).packageName
            }.getOrDefault("")
            if (DebugFlags.isDebugEnabled() && packageName.contains("example.vendor")) {
                // The tag is only computed here; it is not used further
                var debugTag = (StackTraceUtil.caller("Throwable().stackTrace") as StackTraceElement?)
                    ?.className?.substringAfterLast('.')
                    ?: NfcUiFlowController::class.java.canonicalName ?: "N/A"
                val debugMatcher = AnonymousSuffixPattern.anonymousSuffix.matcher(debugTag)
                if (debugMatcher.find()) {
                    debugTag = debugMatcher.replaceAll("")
                }
                if (debugTag.length > 23 && Build.VERSION.SDK_INT < 26) {
                    debugTag.substring(0, 23)
                }
            }
        }
        // get throws IndexOutOfBoundsException when models is empty or currentIndex has passed the
        // end; after loadUIStates only indexes 0, 1 and 2 are valid, so the fourth call in a row
        // throws.
        var currentModel = models.get(currentIndex)
        // Unlike updateStatus, this sets Processing on the list entry itself and publishes that
        // same object, so later reads of models see Processing.
        currentModel?.apply {
            status = NFCUIFlowModel.FlowStatus.Processing
            uiStateFlow.value = this
            currentIndex++
        }
    }

    fun loadUIStates() {
        val level = Logger.LogLevel.DEBUG
        val logger = Logger.getInstance()
        val builder = StringBuilder()
        val element = StackTraceUtil.caller("Throwable().stackTrace") as StackTraceElement?
        var tag = element?.className?.substringAfterLast('.')
            ?: NfcUiFlowController::class.java.canonicalName ?: "N/A"
        val matcher = AnonymousSuffixPattern.anonymousSuffix.matcher(tag)
        if (matcher.find()) {
            tag = matcher.replaceAll("")
        }
        if (tag.length > 23 && Build.VERSION.SDK_INT < 26) {
            tag = tag.substring(0, 23)
        }
        if (!LogUtils.appendAndLog(builder, tag, " - loadUIStates() called ", logger, level)) {
            val packageName = runCatching {
                (Class.forName("android.app.AppGlobals").getMethod("getInitialApplication")
                    .invoke(null) as Application).packageName
            }.getOrDefault("")
            if (DebugFlags.isDebugEnabled() && packageName.contains("example.vendor")) {
                // The tag is only computed here; it is not used further
                var debugTag = (StackTraceUtil.caller("Throwable().stackTrace") as StackTraceElement?)
                    ?.className?.substringAfterLast('.')
                    ?: NfcUiFlowController::class.java.canonicalName ?: "N/A"
                val debugMatcher = AnonymousSuffixPattern.anonymousSuffix.matcher(debugTag)
                if (debugMatcher.find()) {
                    debugTag = debugMatcher.replaceAll("")
                }
                if (debugTag.length > 23 && Build.VERSION.SDK_INT < 26) {
                    debugTag.substring(0, 23)
                }
            }
        }
        // Counters are 1-based and follow list order: Ready gets 1, Failed 2 and Initial 3.
        var counter = 1
        listOf(
            NFCUIFlowModel.UiState.Ready,
            NFCUIFlowModel.UiState.Failed,
            NFCUIFlowModel.UiState.Initial,
        ).forEach {
            val model = NFCUIFlowModel()
            model.uiState = it
            model.counter = counter
            model.status = NFCUIFlowModel.FlowStatus.Disabled
            models.add(model)
            counter++
        }
    }

    /**
     * Publishes a copy of the first entry with a matching uiState, with its status replaced (a
     * null status is passed through), and makes that entry the current position; with no match,
     * neither the flow nor currentIndex changes.
     */
    fun updateStatus(
        nfcUIState: NFCUIFlowModel.UiState, status: NFCUIFlowModel.FlowStatus?
    ) {
        val level = Logger.LogLevel.DEBUG
        val logger = Logger.getInstance()
        val builder = StringBuilder()
        val element = StackTraceUtil.caller("Throwable().stackTrace") as StackTraceElement?
        var tag = element?.className?.substringAfterLast('.')
            ?: NfcUiFlowController::class.java.canonicalName ?: "N/A"
        val matcher = AnonymousSuffixPattern.anonymousSuffix.matcher(tag)
        if (matcher.find()) {
            tag = matcher.replaceAll("")
        }
        if (tag.length > 23 && Build.VERSION.SDK_INT < 26) {
            tag = tag.substring(0, 23)
        }
        // Here the tag and " - " are already in the builder, and the message carries both names,
        // showing "null" for a missing status.
        val prefix = builder.append(tag).append(" - ")
        val message: String? =
            "updateStatus() called with nfcUIState [${nfcUIState.name}], status [${status?.name}] "
        if (!LogUtils.appendAndLog(prefix, message ?: "null ", " ", logger, level)) {
            val packageName = runCatching {
                (Class.forName("android.app.AppGlobals").getMethod("getInitialApplication")
                    .invoke(null) as Application).packageName
            }.getOrDefault("")
            if (DebugFlags.isDebugEnabled() && packageName.contains("example.vendor")) {
                // The tag is only computed here; it is not used further
                var debugTag = (StackTraceUtil.caller("Throwable().stackTrace") as StackTraceElement?)
                    ?.className?.substringAfterLast('.')
                    ?: NfcUiFlowController::class.java.canonicalName ?: "N/A"
                val debugMatcher = AnonymousSuffixPattern.anonymousSuffix.matcher(debugTag)
                if (debugMatcher.find()) {
                    debugTag = debugMatcher.replaceAll("")
                }
                if (debugTag.length > 23 && Build.VERSION.SDK_INT < 26) {
                    debugTag.substring(0, 23)
                }
                status?.name
            }
        }
        // With duplicate entries from a repeated loadUIStates the earliest match is used, and
        // indexOf below returns the position of the list entry, not of the copy.
        val modelToUpdate = models.find { it.uiState == nfcUIState }
        modelToUpdate?.apply {
            val updatedModel = copy(
                status = status
            )
            currentIndex = models.indexOf(modelToUpdate)
            uiStateFlow.value = updatedModel
        }

    }

    /**
     * Publishes a Disabled copy of each entry whose uiState differs, in list order, so the flow
     * ends on the last such entry; the list and currentIndex stay unchanged, and if every entry
     * matches nothing is published.
     */
    fun disableAllExcept(uiState: NFCUIFlowModel.UiState) {
        models.forEach {
            if (it.uiState != uiState) {
                uiStateFlow.value = it.copy(status = NFCUIFlowModel.FlowStatus.Disabled)
            }
        }
    }
}
