/*
 * Base fragment for the KYC screens that sends back presses, close clicks, finishing and
 * background images to whichever activity hosts it, either HKWebCoreActivity or HKMainActivity.
 * onViewCreated logs the call, then runs the onContentReady hook unless the fragment is a web-core
 * one or is being restored while the shared view model reports the questions fragment. The view
 * model is scoped to the host activity, so every fragment in that activity sees the same data
 * source.
 */
package co.belrabex.hyperkyc

import android.app.Application
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.annotation.CallSuper
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.lifecycleScope
import co.belrabex.hyperkyc.ui.HKMainActivity
import co.belrabex.hyperkyc.webCore.models.WebViewNativeResponse
import co.belrabex.hyperkyc.webCore.ui.HKWebCoreActivity
import java.util.Objects
import app.logging.Logger
import co.belrabex.hyperkyc.ui.HyperKycViewModel

open class BaseFragment constructor(
    @LayoutRes
    layoutRes: Int
) : Fragment(layoutRes) {

    /**
     * Scoped to the host activity, so this instance is shared with the activity and its other
     * fragments; only onViewCreated reads it here.
     */
    private val viewModel: HyperKycViewModel by activityViewModels()

    /**
     * True only for VideoStatementFragmentLogic subclasses unless a subclass overrides it; when
     * true, onViewCreated never calls onContentReady.
     */
    open val isWebCoreFragment: Boolean
        get() = this is VideoStatementFragmentLogic

    /**
     * Scope belongs to the host activity, not to this fragment's view, so work launched on it can
     * outlive the view; requireActivity throws if the fragment is detached.
     */
    val hostLifecycleOwner: LifecycleCoroutineScope
        get() = (requireActivity() as AppCompatActivity).lifecycleScope

    /**
     * Empty hook for subclasses, called from onViewCreated when its conditions hold.
     */
    open fun onContentReady() {

    }

    /**
     * Any host that is not the web-core activity is cast to HKMainActivity, so another host type
     * fails the cast.
     */
    fun handleBackPress() {
        if (BaseActivity.isWebCoreActivity(requireActivity())) {
            (requireActivity() as HKWebCoreActivity).onBackPressed()
        } else {
            (requireActivity() as HKMainActivity).onBackPressed()
        }
    }

    @CallSuper
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val level = Logger.LogLevel.DEBUG
        val logger = Logger.getInstance()
        val messageBuilder = StringBuilder()
        // Tag is the calling class name without anonymous-class suffixes, capped at 23 chars before API 26
        var tag = (StackTraceUtil.caller("Throwable().stackTrace") as StackTraceElement?)
            ?.className?.substringAfterLast('.')
            ?: javaClass.canonicalName ?: "N/A"
        val tagMatcher = AnonymousSuffixPattern.anonymousSuffix.matcher(tag)
        if (tagMatcher.find()) {
            tag = tagMatcher.replaceAll("")
        }
        if (tag.length > 23 && Build.VERSION.SDK_INT < 26) {
            tag = tag.substring(0, 23)
        }
        val prefixedBuilder = messageBuilder.append(tag).append(" - ")
        val message = "onViewCreated() called with: view = $view, savedInstanceState = $savedInstanceState"
        if (!LogUtils.appendAndLog(prefixedBuilder, message, " ", logger, level)) {
            // Empty string if the reflective lookup fails, which makes the package check below
            // false.
            val packageName = runCatching {
                (Class.forName("android.app.AppGlobals").getMethod("getInitialApplication")
                    .invoke(null) as Application).packageName
            }.getOrDefault("")
            if (DebugFlags.isDebugEnabled() && packageName.contains("co.belrabex")) {
                var debugTag = (StackTraceUtil.caller("Throwable().stackTrace") as StackTraceElement?)
                    ?.className?.substringAfterLast('.')
                    ?: javaClass.canonicalName ?: "N/A"
                val debugMatcher = AnonymousSuffixPattern.anonymousSuffix.matcher(debugTag)
                if (debugMatcher.find()) {
                    debugTag = debugMatcher.replaceAll("")
                }
                if (debugTag.length > 23 && Build.VERSION.SDK_INT < 26) {
                    debugTag.substring(0, 23)
                }
                Objects.toString(view)
                Objects.toString(savedInstanceState)
            }
        }
        // Fresh creation (null bundle) runs onContentReady; a restore runs it only when
        // isQuestionsFragment is false.
        if (!isWebCoreFragment && (savedInstanceState == null || !viewModel.dataSource.isQuestionsFragment)) onContentReady()
    }

    fun setupCloseButton(
        ivClose: ImageView,
        isCloseVisible: Boolean,
        closeWebCoreNativeResponse: WebViewNativeResponse
    ) {
        // Returns only when the fragment is attached to a non-web-core host; a detached fragment
        // (null activity) does not return here.
        if (activity?.let { BaseActivity.isWebCoreActivity(it) } == false) return
        // When false the icon's visibility is left as the layout set it.
        if (isCloseVisible) {
            ivClose.visibility = View.VISIBLE
            UIConfigProvider.instance.customiseCloseButtonIcon(ivClose)
            ivClose.setOnClickListener { onCloseButtonClicked(closeWebCoreNativeResponse, it) }
        }
    }

    fun setContentBackground(imgUrl: String?) {
        if (BaseActivity.isWebCoreActivity(requireActivity())) {
            with(requireActivity() as HKWebCoreActivity) {
                // A new target is stored on the activity on each call; a null or empty URL clears
                // the content background instead of loading.
                target = BackgroundImageTarget(this)
                if (imgUrl.isNullOrEmpty()) binding.flContent.background = null else {
                    binding.flContent.load(imgUrl, target)
                }
            }
        } else {
            with(requireActivity() as HKMainActivity) { loadBackgroundImage(imgUrl) }
        }
    }

    /**
     * A detached fragment falls into the else branch, where requireActivity throws.
     */
    private fun onCloseButtonClicked(closeWebCoreNativeResponse: WebViewNativeResponse, view: View) {
        if (activity?.let { BaseActivity.isWebCoreActivity(it) } == true) {
            (requireActivity() as HKWebCoreActivity).close(closeWebCoreNativeResponse)
        } else
            finishWithStatus("user_cancelled", 128, getString(R.string.hk_sdk_close_error))
    }


    companion object {
        /**
         * Forwards to HKMainActivity; by default the status code and message are null and both the
         * retry and forced-exit flags are true.
         */
        fun BaseFragment.finishWithStatus(
            status: String,
            statusCode: Int? = null,
            errorMsg: String? = null,
            autoRetryAttempt: Boolean = true,
            isForcedExit: Boolean = true
        ) {
            (requireActivity() as HKMainActivity).finishWithStatus(
                status,
                statusCode = statusCode,
                errorMsg = errorMsg,
                isAutoRetryAttempt = autoRetryAttempt,
                isForcedExit = isForcedExit
            )
        }
    }

}
