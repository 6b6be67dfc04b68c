/*
 * Keeps one process-wide off-screen WebView, built on the application context, that loads HTML
 * from UriNameResolver.buildHtml and starts the web SDK's workflow prefetch. When the page
 * finishes loading, the WebViewClient runs JavaScript that calls HyperKYCModule.prefetch with the
 * given ids. The web side reports completion through the PrefetchJSInterface bridge, which only
 * logs. startWebCoreCaching must run before webView returns anything, and closeWebView tears the
 * view down on the main thread so a later start can build a fresh one. Each log step tags the
 * message with the caller's class name, strips an anonymous suffix and, below API 26, shortens the
 * tag to 23 characters.
 */
package co.belrabex.hyperkyc.data.network

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.content.MutableContextWrapper
import android.os.Build
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebViewClient
import co.belrabex.hyperkyc.AnonymousSuffixPattern
import co.belrabex.hyperkyc.DebugFlags
import co.belrabex.hyperkyc.LogUtils
import co.belrabex.hyperkyc.StackTraceUtil
import co.belrabex.hyperkyc.UriNameResolver
import co.belrabex.hyperkyc.core.hv.models.HSRemoteConfig
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import app.logging.Logger

/**
 * Singleton that manages an off-screen WebView that:
 * - Preloads the WebCore bundle off-screen
 * - Prefetches the workflow through the web SDK's `HyperKYCModule.prefetch`
 */
internal class OffScreenWebView {

    /**
     * Non-null from a startWebCoreCaching call that gets past its guard until the coroutine
     * launched by closeWebView runs.
     */
    private var _webView: WebView? = null

    /**
     * Holds the wrapper the current WebView was created with. It is replaced on each build and is
     * not cleared by closeWebView.
     */
    var mutableContext: MutableContextWrapper? = null
        private set

    /**
     * Null before the first start and after a close has completed.
     */
    internal val webView: WebView? get() = _webView

    companion object {
        /**
         * The single instance holds a WebView and therefore a Context, which is why the
         * static-field-leak lint warning is suppressed.
         */
        @SuppressLint("StaticFieldLeak")
        private var instance: OffScreenWebView? = null

        /**
         * The first call creates and stores the instance, and every later call returns that same
         * object.
         */
        internal fun getInstance(): OffScreenWebView =
            instance ?: OffScreenWebView().also { instance = it }
    }

    /**
     * The ids are inserted verbatim inside single quotes, so appId "a1" and workflowId "w1"
     * produce HyperKYCModule.prefetch('a1', 'w1', callback). The callback calls
     * onWebSDKPrefetchDone on the object registered as window.PrefetchJSInterface.
     */
    private fun getWebSDKPrefetchJS(appId: String, workflowId: String): String = """
            HyperKYCModule.prefetch(
                '$appId', 
                '$workflowId',
                () => {
                    window.PrefetchJSInterface.onWebSDKPrefetchDone();
                }
            )
        """.trimIndent()

    /**
     * Stops and destroys the off-screen WebView on the main thread and clears the reference.
     */
    internal fun closeWebView() {
        // Debug log for the call, passed to LogUtils.appendAndLog under a tag derived from the
        // calling frame.
        val logLevel = Logger.LogLevel.DEBUG
        val logger = Logger.getInstance()
        val builder = StringBuilder()
        // The tag is the simple class name of the caller frame, falling back to this class's
        // canonical name and then to "N/A".
        val element = StackTraceUtil.caller("Throwable().stackTrace") as StackTraceElement?
        var tag = element?.className?.substringAfterLast('.')
            ?: OffScreenWebView::class.java.canonicalName ?: "N/A"
        // Removes whatever AnonymousSuffixPattern matches, so anonymous or lambda classes log
        // under their enclosing class name.
        val matcher = AnonymousSuffixPattern.anonymousSuffix.matcher(tag)
        if (matcher.find()) {
            tag = matcher.replaceAll("")
        }
        // Android rejects log tags longer than 23 characters before API 26, so a 30-character tag
        // keeps only its first 23.
        if (tag.length > 23 && Build.VERSION.SDK_INT < 26) {
            tag = tag.substring(0, 23)
        }
        // This branch runs only when appendAndLog returns false.
        if (!LogUtils.appendAndLog(builder, tag, " - closeWebView() called ", logger, logLevel)) {
            // Reads the package name reflectively through AppGlobals.getInitialApplication. Any
            // failure gives an empty string, which fails the prefix check below.
            val packageName = runCatching {
                (Class.forName("android.app.AppGlobals").getMethod("getInitialApplication")
                    .invoke(null) as Application).packageName
            }.getOrDefault("")
            if (DebugFlags.isDebugEnabled() && packageName.startsWith("co.belrabex")) {
                val internalElement = StackTraceUtil.caller("Throwable().stackTrace") as StackTraceElement?
                var internalTag = internalElement?.className?.substringAfterLast('.')
                    ?: OffScreenWebView::class.java.canonicalName ?: "N/A"
                val internalMatcher = AnonymousSuffixPattern.anonymousSuffix.matcher(internalTag)
                if (internalMatcher.find()) {
                    internalTag = internalMatcher.replaceAll("")
                }
                // The trimmed tag is computed but not used for output.
                if (internalTag.length > 23 && Build.VERSION.SDK_INT < 26) {
                    internalTag.substring(0, 23)
                }
            }
        }

        // Teardown is posted to the main-thread scope because WebView methods must run on its UI
        // thread. closeWebView returns before this runs, so webView can still be non-null right
        // after the call.
        MainScope().launch {
            try {
                // Stops loading and detaches the view from any parent before blanking, pausing and
                // clearing it. destroy comes last because the WebView cannot be used after it.
                _webView?.let { wv ->
                    wv.stopLoading()
                    (wv.parent as? ViewGroup)?.removeView(wv)
                    wv.clearHistory()
                    wv.loadUrl("about:blank")
                    wv.onPause()
                    wv.removeAllViews()
                    wv.destroyDrawingCache()
                    wv.destroy()
                }
            } catch (_: Throwable) {}
            // Runs even if teardown threw, so the next startWebCoreCaching is never blocked by a
            // half-destroyed view.
            _webView = null
        }
    }

    /**
     * Creates and configures an off-screen WebView that loads the WebCore bundle and
     * triggers the web SDK prefetch for [appId]/[workflowId] once the page has finished loading.
     *
     * Safe to call multiple times; subsequent calls are no-ops while a WebView exists.
     */
    internal fun startWebCoreCaching(context: Context, appId: String, workflowId: String, remoteConfig: HSRemoteConfig) {
        // While a WebView is held, this returns at once, so the context, ids and config of a
        // second call are ignored.
        if (_webView != null) return

        // Building on the application context keeps the WebView from holding an Activity.
        val wrapper = MutableContextWrapper(context.applicationContext)
        mutableContext = wrapper
        val wv = WebView(wrapper)
        val settings = wv.settings

        // onPageFinished captures appId and workflowId from this call. It logs, then runs the
        // prefetch script in the loaded page.
        wv.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // Log caching of webCore.min.js.
                run {
                    val logLevel = Logger.LogLevel.DEBUG
                    val logger = Logger.getInstance()
                    val builder = StringBuilder()
                    val element = StackTraceUtil.caller("Throwable().stackTrace") as StackTraceElement?
                    var tag = element?.className?.substringAfterLast('.')
                        ?: javaClass.canonicalName ?: "N/A"
                    val matcher = AnonymousSuffixPattern.anonymousSuffix.matcher(tag)
                    if (matcher.find()) {
                        tag = matcher.replaceAll("")
                    }
                    if (tag.length > 23 && Build.VERSION.SDK_INT < 26) {
                        tag = tag.substring(0, 23)
                    }
                    if (!LogUtils.appendAndLog(builder, tag, " - prefetchWebSDK(): webCore.min.js fetched successfully ", logger, logLevel)) {
                        val packageName = runCatching {
                            (Class.forName("android.app.AppGlobals").getMethod("getInitialApplication")
                                .invoke(null) as Application).packageName
                        }.getOrDefault("")
                        if (DebugFlags.isDebugEnabled() && packageName.startsWith("co.belrabex")) {
                            val internalElement = StackTraceUtil.caller("Throwable().stackTrace") as StackTraceElement?
                            var internalTag = internalElement?.className?.substringAfterLast('.')
                                ?: javaClass.canonicalName ?: "N/A"
                            val internalMatcher = AnonymousSuffixPattern.anonymousSuffix.matcher(internalTag)
                            if (internalMatcher.find()) {
                                internalTag = internalMatcher.replaceAll("")
                            }
                            // The trimmed tag is computed but not used for output.
                            if (internalTag.length > 23 && Build.VERSION.SDK_INT < 26) {
                                internalTag.substring(0, 23)
                            }
                        }
                    }
                }

                // Trigger prefetch.
                wv.evaluateJavascript(getWebSDKPrefetchJS(appId, workflowId)) {
                    // Log that webSDK internal prefetch was called.
                    run {
                        // Runs when evaluateJavascript returns the script's result, which only
                        // means prefetch was invoked. Completion arrives separately through
                        // onWebSDKPrefetchDone.
                        val logLevel = Logger.LogLevel.DEBUG
                        val logger = Logger.getInstance()
                        val builder = StringBuilder()
                        val element = StackTraceUtil.caller("Throwable().stackTrace") as StackTraceElement?
                        var tag = element?.className?.substringAfterLast('.')
                            ?: javaClass.canonicalName ?: "N/A"
                        val matcher = AnonymousSuffixPattern.anonymousSuffix.matcher(tag)
                        if (matcher.find()) {
                            tag = matcher.replaceAll("")
                        }
                        if (tag.length > 23 && Build.VERSION.SDK_INT < 26) {
                            tag = tag.substring(0, 23)
                        }
                        if (!LogUtils.appendAndLog(builder, tag, " - prefetchWebSDK(): webSDK's internal prefetch called ", logger, logLevel)) {
                            val packageName = runCatching {
                                (Class.forName("android.app.AppGlobals").getMethod("getInitialApplication")
                                    .invoke(null) as Application).packageName
                            }.getOrDefault("")
                            if (DebugFlags.isDebugEnabled() && packageName.startsWith("co.belrabex")) {
                                val internalElement = StackTraceUtil.caller("Throwable().stackTrace") as StackTraceElement?
                                var internalTag = internalElement?.className?.substringAfterLast('.')
                                    ?: javaClass.canonicalName ?: "N/A"
                                val internalMatcher = AnonymousSuffixPattern.anonymousSuffix.matcher(internalTag)
                                if (internalMatcher.find()) {
                                    internalTag = internalMatcher.replaceAll("")
                                }
                                // The trimmed tag is computed but not used for output.
                                if (internalTag.length > 23 && Build.VERSION.SDK_INT < 26) {
                                    internalTag.substring(0, 23)
                                }
                            }
                        }
                    }
                }
            }
        }

        // Registered before the page load so window.PrefetchJSInterface exists when the prefetch
        // callback calls it.
        wv.addJavascriptInterface(PrefetchJSInterface(), "PrefetchJSInterface")

        // JavaScript is needed for evaluateJavascript and the bridge. DOM storage and database
        // support are enabled for the web SDK's in-page storage.
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        settings.databaseEnabled = true

        // Loads the generated HTML inline under a fixed https base URL, which sets the page origin
        // and the base for relative resources. The null history URL is the default.
        wv.loadDataWithBaseURL(
            "https://android_asset/web_core",
            UriNameResolver.buildHtml(context.assets, remoteConfig, ""),
            "text/html",
            "UTF-8",
            null
        )

        // Assigned only after full setup, so an exception thrown while building the view leaves
        // the reference null.
        _webView = wv
    }

    inner class PrefetchJSInterface {
        @JavascriptInterface
        fun onWebSDKPrefetchDone() {
            // Log that webSDK internal prefetch done message received.
            run {
                // Called by the WebView on its JavaScript bridge thread, not the main thread. It
                // only logs that prefetch finished.
                val logLevel = Logger.LogLevel.DEBUG
                val logger = Logger.getInstance()
                val builder = StringBuilder()
                val element = StackTraceUtil.caller("Throwable().stackTrace") as StackTraceElement?
                var tag = element?.className?.substringAfterLast('.')
                    ?: PrefetchJSInterface::class.java.canonicalName ?: "N/A"
                val matcher = AnonymousSuffixPattern.anonymousSuffix.matcher(tag)
                if (matcher.find()) {
                    tag = matcher.replaceAll("")
                }
                if (tag.length > 23 && Build.VERSION.SDK_INT < 26) {
                    tag = tag.substring(0, 23)
                }
                if (!LogUtils.appendAndLog(builder, tag, " - prefetchWebSDK(): webSDK's internal prefetch done ", logger, logLevel)) {
                    val packageName = runCatching {
                        (Class.forName("android.app.AppGlobals").getMethod("getInitialApplication")
                            .invoke(null) as Application).packageName
                    }.getOrDefault("")
                    if (DebugFlags.isDebugEnabled() && packageName.startsWith("co.belrabex")) {
                        val internalElement = StackTraceUtil.caller("Throwable().stackTrace") as StackTraceElement?
                        var internalTag = internalElement?.className?.substringAfterLast('.')
                            ?: PrefetchJSInterface::class.java.canonicalName ?: "N/A"
                        val internalMatcher = AnonymousSuffixPattern.anonymousSuffix.matcher(internalTag)
                        if (internalMatcher.find()) {
                            internalTag = internalMatcher.replaceAll("")
                        }
                        // The trimmed tag is computed but not used for output.
                        if (internalTag.length > 23 && Build.VERSION.SDK_INT < 26) {
                            internalTag.substring(0, 23)
                        }
                    }
                }
            }
        }
    }
}
