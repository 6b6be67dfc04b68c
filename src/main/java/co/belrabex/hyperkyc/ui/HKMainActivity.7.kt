package co.belrabex.hyperkyc.ui

import android.app.Application
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.view.View
import androidx.lifecycle.lifecycleScope
import co.belrabex.hyperkyc.BaseActivity
import co.belrabex.hyperkyc.ButtonStyles
import co.belrabex.hyperkyc.DebugMode
import co.belrabex.hyperkyc.DynamicFormConfigLookup
import co.belrabex.hyperkyc.HyperKycSession
import co.belrabex.hyperkyc.LogHelper
import co.belrabex.hyperkyc.LogTagPatterns
import co.belrabex.hyperkyc.LogUtils
import co.belrabex.hyperkyc.MainLayoutBinding
import co.belrabex.hyperkyc.StackTraceUtil
import co.belrabex.hyperkyc.data.models.result.HyperKycData
import co.belrabex.hyperkyc.load
import co.belrabex.hyperkyc.ui.models.WorkflowUIState
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target
import kh.F_2
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import logging.AppLogger

class HKMainActivity : BaseActivity() {

    lateinit var config: DynamicFormConfigLookup
    val binding: MainLayoutBinding by lazy { MainLayoutBinding.inflate(layoutInflater) }
    lateinit var target: Target
    var errorShown = false
    lateinit var controller: HyperKycSession
    var attemptCount = 0

    /**
     * Result code 2 is handled like RESULT_OK, RESULT_CANCELED only tracks and backs out, and any
     * other code returns without tracking or storing anything.
     */
    private fun onWebviewResult(result: e.a_2) {
        val moduleId = result.a()?.getStringExtra("moduleId")
        when (result.b()) {
            RESULT_OK, 2 -> Unit
            RESULT_CANCELED -> {
                lifecycleScope.launch { viewModel.trackWebviewCancelled(moduleId) }
                // A cancel triggers back navigation only while the workflow is unfinished, so a
                // cancel that arrives after completion does not pop the finished screen.
                if (!viewModel.workflowState.isFinished) {
                    onBackPressed()
                }
                return
            }
            else -> return
        }
        // Result code 2 carries an error payload instead of a response
        val response = when (result.b()) {
            // If the result carries no intent, the response is null, but a WebviewData(null) is
            // still stored and the workflow still advances.
            RESULT_OK -> result.a()?.getStringExtra("response")
            2 -> result.a()?.getStringExtra("error")
            else -> null
        }
        val data = HyperKycData.WebviewData(response)
        // Tracking is launched without being awaited, so it can finish after the module data is
        // stored and the workflow has moved on.
        lifecycleScope.launch { viewModel.trackWebviewResult(data, moduleId) }
        // Data is stored even when the workflow is finished; only the move to the next module is
        // skipped.
        viewModel.updateModuleData(moduleId, data)
        if (!viewModel.workflowState.isFinished) {
            viewModel.moveToNextModule()
        }
    }

    /**
     * Never throws: any failure from getAnalyticsProperties is logged at ERROR and an empty map is
     * returned.
     */
    fun getEventProps(moduleId: String?): Map<String, Any?> {
        val result = runCatching {
            viewModel.getAnalyticsProperties(viewModel.workflowConfig, moduleId)
        }
        val error = result.exceptionOrNull()
        if (error != null) {
            val level = AppLogger.Level.ERROR
            val logger = AppLogger.getInstance()
            val builder = StringBuilder()
            val element = StackTraceUtil.callerElement("Throwable().stackTrace")
            // The tag is the simple class name of the caller frame, falling back to this class's
            // canonical name and then "N/A".
            var tag = element?.className?.substringAfterLast('.') ?: javaClass.canonicalName ?: "N/A"
            val matcher = LogTagPatterns.ANONYMOUS_CLASS.matcher(tag)
            if (matcher.find()) {
                tag = matcher.replaceAll("")
            }
            // The tag is cut to 23 characters only below API 26; a 30-character class name keeps
            // its first 23 there and stays whole on newer levels.
            if (tag.length > 23 && Build.VERSION.SDK_INT < 26) {
                tag = tag.substring(0, 23)
            }
            val prefix = builder.append(tag).append(" - ")
            val message = "getEventProps ${viewModel.hashCode()}: failed getting analytics properties"
            val line = prefix.append(message).append(' ')
            val localizedMessage = error.localizedMessage
            // The localized message goes on its own line and is omitted when null.
            LogUtils.log(line, if (localizedMessage != null) "\n$localizedMessage" else "", logger, level)
            // The package name is read by reflection; any failure yields "", which fails the
            // contains check below.
            val appPackage = runCatching {
                (Class.forName("android.app.AppGlobals").getMethod("getInitialApplication")
                    .invoke(null) as Application).packageName
            }.getOrDefault("")
            if (DebugMode.isEnabled()) {
                if (appPackage.contains("co.belrabex")) {
                    val debugElement = StackTraceUtil.callerElement("Throwable().stackTrace")
                    var debugTag = debugElement?.className?.substringAfterLast('.')
                        ?: javaClass.canonicalName ?: "N/A"
                    val debugMatcher = LogTagPatterns.ANONYMOUS_CLASS.matcher(debugTag)
                    if (debugMatcher.find()) {
                        debugTag = debugMatcher.replaceAll("")
                    }
                    if (debugTag.length > 23 && Build.VERSION.SDK_INT < 26) {
                        debugTag.substring(0, 23)
                    }
                }
            }
        }
        return result.getOrElse { LinkedHashMap() }
    }

    private fun onContinueClicked(view: View) {
        lifecycleScope.launch {
            viewModel.fetchInitialData(getBaseParams())
        }
    }

    /**
     * The Target is kept in a field because Picasso holds targets weakly, and a local one could be
     * collected before its callbacks run.
     */
    fun loadBackgroundImage(imageUrl: String?) {
        target = object : Target {
            override fun onBitmapLoaded(bitmap: Bitmap, from: Picasso.LoadedFrom) {
                val level = AppLogger.Level.DEBUG
                val logger = AppLogger.getInstance()
                val builder = StringBuilder()
                val element = StackTraceUtil.callerElement("Throwable().stackTrace")
                var tag = element?.className?.substringAfterLast('.') ?: javaClass.canonicalName ?: "N/A"
                val matcher = LogTagPatterns.ANONYMOUS_CLASS.matcher(tag)
                if (matcher.find()) {
                    tag = matcher.replaceAll("")
                }
                if (tag.length > 23 && Build.VERSION.SDK_INT < 26) {
                    tag = tag.substring(0, 23)
                }
                // The fallback package and debug check runs only when LogHelper.log returns false.
                if (!LogHelper.log(builder, tag, " - Background image loaded ", logger, level)) {
                    val appPackage = runCatching {
                        (Class.forName("android.app.AppGlobals").getMethod("getInitialApplication")
                            .invoke(null) as Application).packageName
                    }.getOrDefault("")
                    if (DebugMode.isEnabled()) {
                        if (appPackage.contains("co.belrabex")) {
                            val debugElement = StackTraceUtil.callerElement("Throwable().stackTrace")
                            var debugTag = debugElement?.className?.substringAfterLast('.')
                                ?: javaClass.canonicalName ?: "N/A"
                            val debugMatcher = LogTagPatterns.ANONYMOUS_CLASS.matcher(debugTag)
                            if (debugMatcher.find()) {
                                debugTag = debugMatcher.replaceAll("")
                            }
                            if (debugTag.length > 23 && Build.VERSION.SDK_INT < 26) {
                                debugTag.substring(0, 23)
                            }
                        }
                    }
                }
                // Each view gets its own BitmapDrawable instance rather than sharing one.
                binding.HKMainActivityContent.background = BitmapDrawable(resources, bitmap)
                binding.flContent.background = BitmapDrawable(resources, bitmap)
            }

            override fun onBitmapFailed(e: Exception?, errorDrawable: Drawable?) {
                val level = AppLogger.Level.DEBUG
                val logger = AppLogger.getInstance()
                val builder = StringBuilder()
                val element = StackTraceUtil.callerElement("Throwable().stackTrace")
                var tag = element?.className?.substringAfterLast('.') ?: javaClass.canonicalName ?: "N/A"
                val matcher = LogTagPatterns.ANONYMOUS_CLASS.matcher(tag)
                if (matcher.find()) {
                    tag = matcher.replaceAll("")
                }
                if (tag.length > 23 && Build.VERSION.SDK_INT < 26) {
                    tag = tag.substring(0, 23)
                }
                if (!LogHelper.log(builder, tag, " - Background image load failed ", logger, level)) {
                    val appPackage = runCatching {
                        (Class.forName("android.app.AppGlobals").getMethod("getInitialApplication")
                            .invoke(null) as Application).packageName
                    }.getOrDefault("")
                    if (DebugMode.isEnabled()) {
                        if (appPackage.contains("co.belrabex")) {
                            val debugElement = StackTraceUtil.callerElement("Throwable().stackTrace")
                            var debugTag = debugElement?.className?.substringAfterLast('.')
                                ?: javaClass.canonicalName ?: "N/A"
                            val debugMatcher = LogTagPatterns.ANONYMOUS_CLASS.matcher(debugTag)
                            if (debugMatcher.find()) {
                                debugTag = debugMatcher.replaceAll("")
                            }
                            if (debugTag.length > 23 && Build.VERSION.SDK_INT < 26) {
                                debugTag.substring(0, 23)
                            }
                        }
                    }
                }
                // On failure both backgrounds are cleared, so no stale image from an earlier load
                // stays visible.
                binding.HKMainActivityContent.background = null
                binding.flContent.background = null
            }

            override fun onPrepareLoad(placeHolderDrawable: Drawable?) {
                val level = AppLogger.Level.DEBUG
                val logger = AppLogger.getInstance()
                val builder = StringBuilder()
                val element = StackTraceUtil.callerElement("Throwable().stackTrace")
                var tag = element?.className?.substringAfterLast('.') ?: javaClass.canonicalName ?: "N/A"
                val matcher = LogTagPatterns.ANONYMOUS_CLASS.matcher(tag)
                if (matcher.find()) {
                    tag = matcher.replaceAll("")
                }
                if (tag.length > 23 && Build.VERSION.SDK_INT < 26) {
                    tag = tag.substring(0, 23)
                }
                if (!LogHelper.log(builder, tag, " - Background image loading ", logger, level)) {
                    val appPackage = runCatching {
                        (Class.forName("android.app.AppGlobals").getMethod("getInitialApplication")
                            .invoke(null) as Application).packageName
                    }.getOrDefault("")
                    if (DebugMode.isEnabled()) {
                        if (appPackage.contains("co.belrabex")) {
                            val debugElement = StackTraceUtil.callerElement("Throwable().stackTrace")
                            var debugTag = debugElement?.className?.substringAfterLast('.')
                                ?: javaClass.canonicalName ?: "N/A"
                            val debugMatcher = LogTagPatterns.ANONYMOUS_CLASS.matcher(debugTag)
                            if (debugMatcher.find()) {
                                debugTag = debugMatcher.replaceAll("")
                            }
                            if (debugTag.length > 23 && Build.VERSION.SDK_INT < 26) {
                                debugTag.substring(0, 23)
                            }
                        }
                    }
                }
            }
        }

        // The same target serves both loads, so each completed load writes the bitmap to both
        // views. A null or empty URL clears both backgrounds without loading.
        if (!imageUrl.isNullOrEmpty()) {
            binding.HKMainActivityContent.load(imageUrl, target)
            binding.flContent.load(imageUrl, target)
        } else {
            binding.HKMainActivityContent.background = null
            binding.flContent.background = null
        }
    }

    /**
     * The error screen is hidden and the content is made visible before the retry UI is shown in
     * it.
     */
    private fun onErrorClicked(errorCode: Int?, errorMessage: String?) {
        showErrorScreen(false)
        binding.flContent.visibility = View.VISIBLE
        showErrorRetry(
            "error", viewModel.hyperKycData, errorCode, errorMessage,
            ButtonStyles.useTextButtons(this), ButtonStyles.useTextButtons(this)
        )
    }

    /**
     * retryCount is a shared IntRef, so the count persists across taps. The cancel button appears
     * from the third tap onward, for counts 3, 4 and so on, and only when showCancelButton is
     * true.
     */
    private fun onRetryTapped(
        retryCount: Ref.IntRef,
        showCancelButton: Boolean,
        views: MainLayoutBinding,
        onRetryCallback: (() -> Unit)?
    ) {
        if (++retryCount.element >= 3 && showCancelButton) {
            views.btnCancel.visibility = View.VISIBLE
        }
        // With no callback, a retry refetches the initial data with the base params.
        if (onRetryCallback != null) {
            onRetryCallback.invoke()
        } else {
            lifecycleScope.launch {
                viewModel.fetchInitialData(getBaseParams())
            }
        }
    }

    /**
     * Failures from makeApiCall come back as Result.failure rather than being thrown to the
     * caller.
     */
    suspend fun startApiFlow(
        state: WorkflowUIState.ApiCall,
        persistHttpLogs: Boolean
    ): Result<F_2> = coroutineScope {
        runCatching {
            viewModel.makeApiCall(state, persistHttpLogs)
        }
    }
}
