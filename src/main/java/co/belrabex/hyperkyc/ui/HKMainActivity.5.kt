package co.belrabex.hyperkyc.ui

import android.app.Application
import android.os.Build
import androidx.core.os.bundleOf
import co.belrabex.hyperkyc.DynamicFormConfigLookup
import co.belrabex.hyperkyc.HyperKycSession
import co.belrabex.hyperkyc.BaseActivity
import co.belrabex.hyperkyc.DebugFlags
import co.belrabex.hyperkyc.LogTagPatterns
import co.belrabex.hyperkyc.LogUtils
import co.belrabex.hyperkyc.StackTraceUtils
import co.belrabex.hyperkyc.UIConfigProvider
import co.belrabex.hyperkyc.ButtonCellItem
import co.belrabex.hyperkyc.ui.models.WorkflowUIState
import co.belrabex.hyperkyc.ui.nfc.NFCReaderFragment
import co.belrabex.hyperkyc.NFCInstructionFragment
import co.belrabex.hypersnapsdk.HyperSnapSDK
import co.belrabex.hypersnapsdk.objects.ExternalConfigs
import co.belrabex.hypersnapsdk.objects.SentryConfig
import logging.Logger
import kotlinx.coroutines.coroutineScope

class HKMainActivity : BaseActivity() {
    val bindingDelegate: Lazy<*>
    var config: DynamicFormConfigLookup? = null
    var controller: HyperKycSession? = null
    var hasFinished: Boolean = false

    /**
     * Initializes the HyperSnap SDK, or updates its config when it is already initialised.
     * Finishes with an "error" result when initialization fails.
     */
    private suspend fun initHyperSnap2() {
        val level = Logger.Level.DEBUG
        val logger = Logger.getInstance()
        val builder = StringBuilder()
        // The tag is the caller frame's simple class name, falling back to this class's canonical
        // name, then "N/A".
        var tag = (StackTraceUtils.callerFrame("Throwable().stackTrace") as StackTraceElement?)
            ?.className?.substringAfterLast('.')
            ?: HKMainActivity::class.java.canonicalName ?: "N/A"
        // Text matching tagPattern is stripped from the tag, and only when a match exists.
        val matcher = LogTagPatterns.tagPattern.matcher(tag)
        if (matcher.find()) {
            tag = matcher.replaceAll("")
        }
        // Android before API 26 rejects log tags over 23 characters, so only there is the tag cut,
        // e.g. a 30-character class name keeps its first 23 characters.
        val logTag = if (tag.length > 23 && Build.VERSION.SDK_INT < 26) tag.substring(0, 23) else tag
        // The fallback branch runs only when appendAndLog returns false.
        if (!LogUtils.appendAndLog(builder, logTag, " - initHyperSnap() called ", logger, level)) {
            // AppGlobals is reached by reflection. Any failure there gives an empty package name,
            // so the package check below fails and nothing extra is logged.
            val packageName = runCatching {
                (Class.forName("android.app.AppGlobals").getMethod("getInitialApplication")
                    .invoke(null) as Application).packageName
            }.getOrDefault("")
            if (DebugFlags.isLoggingEnabled() && packageName.contains("co.belrabex")) {
                // Tag is recomputed for apps whose package is co.belrabex.*
                var debugTag = (StackTraceUtils.callerFrame("Throwable().stackTrace") as StackTraceElement?)
                    ?.className?.substringAfterLast('.')
                    ?: HKMainActivity::class.java.canonicalName ?: "N/A"
                val debugMatcher = LogTagPatterns.tagPattern.matcher(debugTag)
                if (debugMatcher.find()) {
                    debugTag = debugMatcher.replaceAll("")
                }
                val finalTag =
                    if (debugTag.length > 23 && Build.VERSION.SDK_INT < 26) debugTag.substring(0, 23) else debugTag
            }
        }
        // An already initialised SDK only has its config refreshed here. initSdk runs only on
        // first use.
        if (HyperSnapSDK.isInitialised()) {
            val config = hyperKycConfig
            val existingConfig = HyperSnapSDK.getInstance().hyperSnapSDKConfig
            // This replaces the whole externalConfigs object. The config's metadataMap is added
            // after the two version entries, so a key of the same name from the config overrides
            // them.
            existingConfig.externalConfigs = ExternalConfigs.builder()
                .metadataMap(
                    hashMapOf(
                        "hv_hk_sdk_version" to "2.3.4",
                        "release" to "2.3.4"
                    ).apply { putAll(config.metadataMap) }
                )
                .sentryConfig(SentryConfig.builder().build()).build()
            // appId is set in both branches. Only the credential differs: appKey in this mode,
            // accessToken otherwise.
            if (config.isAppIdAppKeyInit) {
                HyperSnapSDK.getInstance().hyperSnapSDKConfig.appId = config.appId
                HyperSnapSDK.getInstance().hyperSnapSDKConfig.appKey = config.appKey
            } else {
                HyperSnapSDK.getInstance().hyperSnapSDKConfig.appId = config.appId
                HyperSnapSDK.getInstance().hyperSnapSDKConfig.accessToken = config.accessToken
            }
        } else {
            val appCtx = applicationContext
            val error = UIConfigProvider.initSdk(
                appCtx,
                hyperKycConfig,
                hyperKycConfig.useLocation
            )
            // A non-null error ends the activity through showError. A successful init has no
            // further step.
            if (error != null) {
                showError("error", null, 106, error.errorMessage)
            }
        }
    }

    // Runs the barcode capture inside its own coroutine scope.
    private suspend fun startBarcodeFlow(barcodeUIState: WorkflowUIState.BarcodeCapture): Result<Any?> =
        coroutineScope {
            // runCatching turns any exception from this block into a failed Result instead of
            // throwing.
            runCatching { barcodeUIState }
        }

    // Runs the document capture inside its own coroutine scope.
    private suspend fun startDocFlow(docUIState: WorkflowUIState.DocCapture): Result<Any?> =
        coroutineScope {
            runCatching { docUIState }
        }

    // Runs the face capture inside its own coroutine scope.
    private suspend fun startFaceFlow(faceUIState: WorkflowUIState.FaceCapture): Result<Any?> =
        coroutineScope {
            runCatching { faceUIState }
        }

    /**
     * Start NFC flow - shows the instruction screen first when requested,
     * otherwise opens the NFC reader directly.
     */
    private fun startNFCFlow2(nfcUIState: WorkflowUIState.NFCReader) {
        val level = Logger.Level.DEBUG
        val logger = Logger.getInstance()
        val builder = StringBuilder()
        var tag = (StackTraceUtils.callerFrame("Throwable().stackTrace") as StackTraceElement?)
            ?.className?.substringAfterLast('.')
            ?: HKMainActivity::class.java.canonicalName ?: "N/A"
        val matcher = LogTagPatterns.tagPattern.matcher(tag)
        if (matcher.find()) {
            tag = matcher.replaceAll("")
        }
        // Same 23-character limit for log tags before API 26.
        if (tag.length > 23 && Build.VERSION.SDK_INT < 26) {
            tag = tag.substring(0, 23)
        }
        val prefix = builder.append(tag).append(" - ")
        val message = "startNFCFlow() called with: nfcUIState = $nfcUIState"
        if (!LogUtils.appendAndLog(prefix, message, " ", logger, level)) {
            val packageName = runCatching {
                (Class.forName("android.app.AppGlobals").getMethod("getInitialApplication")
                    .invoke(null) as Application).packageName
            }.getOrDefault("")
            if (DebugFlags.isLoggingEnabled() && packageName.contains("co.belrabex")) {
                // Tag is recomputed for apps whose package is co.belrabex.*
                var debugTag = (StackTraceUtils.callerFrame("Throwable().stackTrace") as StackTraceElement?)
                    ?.className?.substringAfterLast('.')
                    ?: HKMainActivity::class.java.canonicalName ?: "N/A"
                val debugMatcher = LogTagPatterns.tagPattern.matcher(debugTag)
                if (debugMatcher.find()) {
                    debugTag = debugMatcher.replaceAll("")
                }
                val finalTag =
                    if (debugTag.length > 23 && Build.VERSION.SDK_INT < 26) debugTag.substring(0, 23) else debugTag
                nfcUIState.toString()
            }
        }

        // Conditional: show intermediate instruction screen or go directly to NFC reader
        if (nfcUIState.showInstruction) {
            ButtonCellItem.showFragment(
                this,
                NFCInstructionFragment(),
                bundleOf("nfcReaderUIState" to nfcUIState)
            )
        } else {
            ButtonCellItem.showFragment(
                this,
                NFCReaderFragment(),
                bundleOf("nfcUIState" to nfcUIState),
                "nfcFragment"
            )
        }
    }

}
