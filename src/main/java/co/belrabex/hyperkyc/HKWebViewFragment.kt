package co.belrabex.hyperkyc

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import androidx.activity.result.ActivityResult
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import co.belrabex.hyperkyc.data.models.result.HyperKycData
import co.belrabex.hyperkyc.ui.HKMainActivity
import co.belrabex.hyperkyc.webCore.models.WebViewNativeResponse
import co.belrabex.hyperkyc.webCore.ui.BrowserLaunchClose
import co.belrabex.hyperkyc.webCore.ui.HKWebCoreActivity
import co.belrabex.hyperkyc.webCore.ui.SendDataCoroutine
import kotlinx.coroutines.launch

/**
 * A web-view module shown inside the workflow (arguments: moduleId, subType, url, data,
 * showBackButton, showCloseIcon, hideTopBar, reloadOnRedirectFailure, textConfigs). It loads
 * "url" (posting "data" when given); the page's redirect to the app's link (scheme `hyperkyc`) ends the module with that link
 * as its response, as the in-app browser reads it; other links go to the system. A failed load is reloaded when
 * reloadOnRedirectFailure is set, else it ends the module with the error; back or close cancels it.
 * In [HKMainActivity] the result goes through its web-view result; in [HKWebCoreActivity] it
 * answers the page.
 */
class HKWebViewFragment : Fragment() {
    private val moduleId get() = requireArguments().getString("moduleId")
    private var done = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val args = requireArguments()
        val webView = WebView(requireContext())
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.webViewClient = object : WebViewClient() {
            @Deprecated("Also reached through the request form on newer systems")
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                when (url.substringBefore(':', "")) {
                    "http", "https", "about", "data" -> return false
                    "hyperkyc" -> handBack(Activity.RESULT_OK, "response", url)
                    // Other links go to the system, as in the in-app browser
                    else -> runCatching { startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url))) }
                }
                return true
            }

            override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                if (!request.isForMainFrame) return
                if (args.getBoolean("reloadOnRedirectFailure")) view.reload()
                else handBack(2, "error", "${error.errorCode}: ${error.description}")
            }
        }
        val url = args.getString("url").orEmpty()
        val data = args.getString("data")
        if (data != null) webView.postUrl(url, data.toByteArray()) else webView.loadUrl(url)
        @Suppress("UNCHECKED_CAST")
        val texts = args.getSerializable("textConfigs") as? Map<String, String>
        val back = Button(requireContext()).apply {
            text = texts?.get("webview_back_button_text") ?: getString(R.string.hk_back)
            visibility = if (args.getBoolean("showBackButton")) View.VISIBLE else View.GONE
            setOnClickListener { handBack(Activity.RESULT_CANCELED, null, null) }
        }
        val close = ImageButton(requireContext()).apply {
            setImageResource(R.drawable.hk_ic_form_close)
            visibility = if (args.getBoolean("showCloseIcon")) View.VISIBLE else View.GONE
            setOnClickListener { handBack(Activity.RESULT_CANCELED, null, null) }
        }
        val topBar = LinearLayout(requireContext()).apply {
            addView(back)
            addView(close)
            visibility = if (args.getBoolean("hideTopBar")) View.GONE else View.VISIBLE
        }
        return LinearLayout(requireContext()).apply {
            orientation = LinearLayout.VERTICAL
            addView(topBar, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            addView(webView, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
        }
    }

    /** Ends the module once with [code] and the [key]'s [value], as the in-app browser's result would. */
    private fun handBack(code: Int, key: String?, value: String?) {
        if (done) return
        done = true
        val data = Intent().putExtra("moduleId", moduleId).apply { if (key != null) putExtra(key, value) }
        when (val host = activity) {
            is HKMainActivity -> host.onWebviewResult(ActivityResult(code, data))
            is HKWebCoreActivity -> {
                parentFragmentManager.beginTransaction().remove(this).commit()
                host.lifecycleScope.launch {
                    when (code) {
                        Activity.RESULT_OK -> SendDataCoroutine(host, HyperKycData.WebviewData(value)).invokeSuspend()
                        Activity.RESULT_CANCELED -> BrowserLaunchClose(host).close(this)
                        else -> host.sendResponse(WebViewNativeResponse(errorCode = 104, errorMessage = value))
                    }
                }
            }
        }
    }
}
