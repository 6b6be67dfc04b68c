package co.belrabex.hyperkyc.ui

import Jg.e0_2
import android.app.Application
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import co.belrabex.hyperkyc.ActivityInitCoroutine
import co.belrabex.hyperkyc.AnonymousSuffixPattern
import co.belrabex.hyperkyc.DebugFlags
import co.belrabex.hyperkyc.HKBaseActivity
import co.belrabex.hyperkyc.HyperKycSession
import co.belrabex.hyperkyc.LogMessageWriter
import co.belrabex.hyperkyc.LogUtils
import co.belrabex.hyperkyc.MainActivityAction
import co.belrabex.hyperkyc.MainActivityBinding
import co.belrabex.hyperkyc.MainActivityCallback
import co.belrabex.hyperkyc.MainActivityListener
import co.belrabex.hyperkyc.StackTraceUtil
import co.belrabex.hyperkyc.ThrowableFormatter
import co.belrabex.hyperkyc.prepareActivity
import co.belrabex.hyperkyc.registerActivityCallbacks
import co.belrabex.hyperkyc.setSecureFlag
import co.belrabex.hypersnapsdk.HyperSnapSDK
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import logging.Logger
import java.util.Objects

/**
 * Main activity. It logs its lifecycle calls, applies the secure flag when the workflow asks for
 * it, registers callbacks, restores state after recreation and starts SDK setup.
 */
internal class HKMainActivity : HKBaseActivity() {
    /**
     * Only logs the new configuration; all other handling is left to the superclass.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val level = Logger.Level.DEBUG
        val logger = Logger.getInstance()
        val logBuilder = StringBuilder()
        // The tag is the caller frame's simple class name. It falls back to this class's canonical
        // name, then to "N/A" when no frame is found.
        val frame = StackTraceUtil.callerFrame("Throwable().stackTrace") as StackTraceElement?
        var tag = frame?.className?.substringAfterLast('.')
            ?: HKMainActivity::class.java.canonicalName ?: "N/A"
        // Removes the part of the name matched by the anonymous-suffix pattern, so the tag names
        // the enclosing class.
        val matcher = AnonymousSuffixPattern.pattern.matcher(tag)
        if (matcher.find()) {
            tag = matcher.replaceAll("")
        }
        // Log tags are limited to 23 characters below API 26
        if (tag.length > 23 && Build.VERSION.SDK_INT < 26) {
            tag = tag.substring(0, 23)
        }
        val message = "onConfigurationChanged: newConfig = $newConfig"
        // The branch below runs only when write returns false.
        if (!LogMessageWriter.write(logBuilder.append(tag).append(" - "), message, " ", logger, level)) {
            // Package name of the host app, read via reflection
            val packageName = runCatching {
                // Any failure here (missing class or method, null result, failed cast) yields "".
                // An empty name fails the contains check, so the debug branch is skipped.
                val application = Class.forName("android.app.AppGlobals")
                    .getMethod("getInitialApplication").invoke(null)
                (application as Application).packageName
            }.getOrDefault("")
            // Runs only when debug flags are on and the host package name contains the checked
            // prefix.
            if (DebugFlags.isDebugEnabled() && packageName.contains("co.belrabex")) {
                val debugFrame = StackTraceUtil.callerFrame("Throwable().stackTrace") as StackTraceElement?
                var debugTag = debugFrame?.className?.substringAfterLast('.')
                    ?: HKMainActivity::class.java.canonicalName ?: "N/A"
                val debugMatcher = AnonymousSuffixPattern.pattern.matcher(debugTag)
                if (debugMatcher.find()) {
                    debugTag = debugMatcher.replaceAll("")
                }
                if (debugTag.length > 23 && Build.VERSION.SDK_INT < 26) {
                    debugTag.substring(0, 23)
                }
                Objects.toString(newConfig)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val level = Logger.Level.DEBUG
        val logger = Logger.getInstance()
        val logBuilder = StringBuilder()
        val frame = StackTraceUtil.callerFrame("Throwable().stackTrace") as StackTraceElement?
        var tag = frame?.className?.substringAfterLast('.')
            ?: HKMainActivity::class.java.canonicalName ?: "N/A"
        val matcher = AnonymousSuffixPattern.pattern.matcher(tag)
        if (matcher.find()) {
            tag = matcher.replaceAll("")
        }
        if (tag.length > 23 && Build.VERSION.SDK_INT < 26) {
            tag = tag.substring(0, 23)
        }
        val message = "onCreate() called with: savedInstanceState = $savedInstanceState"
        if (!LogMessageWriter.write(logBuilder.append(tag).append(" - "), message, " ", logger, level)) {
            val packageName = runCatching {
                val application = Class.forName("android.app.AppGlobals")
                    .getMethod("getInitialApplication").invoke(null)
                (application as Application).packageName
            }.getOrDefault("")
            if (DebugFlags.isDebugEnabled() && packageName.contains("co.belrabex")) {
                val debugFrame = StackTraceUtil.callerFrame("Throwable().stackTrace") as StackTraceElement?
                var debugTag = debugFrame?.className?.substringAfterLast('.')
                    ?: HKMainActivity::class.java.canonicalName ?: "N/A"
                val debugMatcher = AnonymousSuffixPattern.pattern.matcher(debugTag)
                if (debugMatcher.find()) {
                    debugTag = debugMatcher.replaceAll("")
                }
                if (debugTag.length > 23 && Build.VERSION.SDK_INT < 26) {
                    debugTag.substring(0, 23)
                }
                Objects.toString(savedInstanceState)
            }
        }
        setContentView(binding.root)
        window.decorView.rootView.tag = logTag

        // The form gets both configs before the coroutines below read its uiConfigState.
        form.apiConfig = apiConfig
        form.config = config

        prepareActivity(this)

        // Set the secure flag when the workflow requires it
        if (config.workflowConfig.properties?.secure == true) {
            // This is logged before the flag is applied, so the log entry appears even if
            // setSecureFlag throws.
            val secureLevel = Logger.Level.DEBUG
            val secureLogger = Logger.getInstance()
            val secureBuilder = StringBuilder()
            val secureFrame = StackTraceUtil.callerFrame("Throwable().stackTrace") as StackTraceElement?
            var secureTag = secureFrame?.className?.substringAfterLast('.')
                ?: HKMainActivity::class.java.canonicalName ?: "N/A"
            val secureMatcher = AnonymousSuffixPattern.pattern.matcher(secureTag)
            if (secureMatcher.find()) {
                secureTag = secureMatcher.replaceAll("")
            }
            if (secureTag.length > 23 && Build.VERSION.SDK_INT < 26) {
                secureTag = secureTag.substring(0, 23)
            }
            val secureMessage = "setupSecureCheck() setting secure flag for $localClassName"
            if (!LogMessageWriter.write(
                    secureBuilder.append(secureTag).append(" - "), secureMessage, " ", secureLogger, secureLevel
                )
            ) {
                val securePackageName = runCatching {
                    val application = Class.forName("android.app.AppGlobals")
                        .getMethod("getInitialApplication").invoke(null)
                    (application as Application).packageName
                }.getOrDefault("")
                if (DebugFlags.isDebugEnabled() && securePackageName.contains("co.belrabex")) {
                    val secureDebugFrame = StackTraceUtil.callerFrame("Throwable().stackTrace") as StackTraceElement?
                    var secureDebugTag = secureDebugFrame?.className?.substringAfterLast('.')
                        ?: HKMainActivity::class.java.canonicalName ?: "N/A"
                    val secureDebugMatcher = AnonymousSuffixPattern.pattern.matcher(secureDebugTag)
                    if (secureDebugMatcher.find()) {
                        secureDebugTag = secureDebugMatcher.replaceAll("")
                    }
                    if (secureDebugTag.length > 23 && Build.VERSION.SDK_INT < 26) {
                        secureDebugTag.substring(0, 23)
                    }
                    localClassName
                }
            }
            // Applied only when secure is exactly true. A null properties or secure value leaves
            // the window unflagged.
            setSecureFlag(this, true)
        }

        registerActivityCallbacks(
            this,
            MainActivityAction(this),
            MainActivityCallback(this),
            MainActivityListener(this)
        )
        registerBackCallback()

        // False when properties or useWebForm is null.
        useWebForm = config.workflowConfig.properties?.useWebForm == true

        // restore state
        if (savedInstanceState != null) {
            // Set only for a restored instance. The first coroutine below checks this flag and
            // skips uiConfig reloading on a fresh launch.
            form.uiConfigState.isRecreated = true
            if (useWebForm && config.workflowConfigJson != null) {
                val service = HyperKycSession.configStore
                // Fills the shared store only when it is empty, so a workflow config already held
                // by the session is never overwritten.
                if (service.workflowConfig == null) {
                    service.workflowConfig = config.workflowConfigJson
                }
            }
        }

        lifecycleScope.launch(e0_2.b()) {
            val binding = binding
            // A first launch has no saved uiConfig to reload, so it returns here.
            if (!form.uiConfigState.isRecreated) return@launch

            // Any Throwable from loading or applying the saved uiConfig is logged at ERROR and
            // swallowed, so onCreate and the rest of setup still go ahead.
            try {
                val hyperSnapSDK = HyperSnapSDK.getInstance()
                hyperSnapSDK.setUiConfig(
                    applicationContext,
                    form.uiConfigState.loadUiConfig()
                )
            } catch (e: Throwable) {
                val errorLevel = Logger.Level.ERROR
                val errorLogger = Logger.getInstance()
                val errorBuilder = StringBuilder()
                val errorFrame = StackTraceUtil.callerFrame("Throwable().stackTrace") as StackTraceElement?
                var errorTag = errorFrame?.className?.substringAfterLast('.')
                    ?: binding.let { MainActivityBinding::class.java.canonicalName } ?: "N/A"
                val errorMatcher = AnonymousSuffixPattern.pattern.matcher(errorTag)
                if (errorMatcher.find()) {
                    errorTag = errorMatcher.replaceAll("")
                }
                if (errorTag.length > 23 && Build.VERSION.SDK_INT < 26) {
                    errorTag = errorTag.substring(0, 23)
                }
                // The message is the fixed prefix followed by the throwable's details. A null
                // result is logged as "null ".
                val errorMessage = ThrowableFormatter.appendMessage(
                    e, StringBuilder("Error retrieving uiConfig state: ")
                )
                LogUtils.writeLog(
                    errorBuilder.append(errorTag).append(" - "), errorMessage ?: "null ", " ", errorLogger, errorLevel
                )
                val errorPackageName = runCatching {
                    val application = Class.forName("android.app.AppGlobals")
                        .getMethod("getInitialApplication").invoke(null)
                    (application as Application).packageName
                }.getOrDefault("")
                if (DebugFlags.isDebugEnabled() && errorPackageName.contains("co.belrabex")) {
                    val errorDebugFrame = StackTraceUtil.callerFrame("Throwable().stackTrace") as StackTraceElement?
                    var errorDebugTag = errorDebugFrame?.className?.substringAfterLast('.')
                        ?: binding.let { MainActivityBinding::class.java.canonicalName } ?: "N/A"
                    val errorDebugMatcher = AnonymousSuffixPattern.pattern.matcher(errorDebugTag)
                    if (errorDebugMatcher.find()) {
                        errorDebugTag = errorDebugMatcher.replaceAll("")
                    }
                    if (errorDebugTag.length > 23 && Build.VERSION.SDK_INT < 26) {
                        errorDebugTag.substring(0, 23)
                    }
                    e.message
                }
            }
        }

        lifecycleScope.launch {
            // initHyperSnapSDK finishes before ActivityInitCoroutine runs, because both run in
            // order in one coroutine. lifecycleScope cancels this work when the activity is
            // destroyed.
            initHyperSnapSDK()
            coroutineScope(ActivityInitCoroutine(this@HKMainActivity, null))
        }

        initViews()
        // Web forms skip the native UI-state and finish-result observers.
        if (!useWebForm) {
            observeUiState()
            observeFinishWithResultState()
        }
    }
}
