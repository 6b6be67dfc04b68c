package co.belrabex.hyperkyc.ui

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity

/**
 * The in-app browser of a web-view module. It opens the Intent's "url" in a WebView (posting
 * "data" as the body when given). A page that leaves http(s) for another scheme is handed to the
 * system, which brings the app's redirect link back here through [HKRedirectionActivity] and
 * [onNewIntent]: that link is returned as "response" with RESULT_OK. A failed main-frame load
 * returns "error" with result code 2, and back returns RESULT_CANCELED. "moduleId" is returned
 * with every result.
 */
internal class HKBrowserActivity : AppCompatActivity() {

    lateinit var webView: WebView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        webView = WebView(this)
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean =
                openOutside(request.url)

            override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                if (request.isForMainFrame) finishWithError("${error.errorCode}: ${error.description}")
            }
        }
        setContentView(webView)
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (webView.canGoBack()) webView.goBack() else finishWith(RESULT_CANCELED, null, null)
            }
        })
        if (savedInstanceState != null) {
            webView.restoreState(savedInstanceState)
            return
        }
        // Started with a redirect link itself (a fresh task), the link is the response.
        intent.data?.let { return finishWith(RESULT_OK, "response", it.toString()) }
        val url = intent.getStringExtra("url") ?: return finishWithError("No url to open")
        val data = intent.getStringExtra("data")
        if (data != null) webView.postUrl(url, data.toByteArray()) else webView.loadUrl(url)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        webView.saveState(outState)
    }

    /** The redirect link, forwarded by [HKRedirectionActivity], ends the browser with it. */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        val uri = intent.data ?: return
        finishWith(RESULT_OK, "response", uri.toString())
    }

    override fun onDestroy() {
        if (::webView.isInitialized) webView.destroy()
        super.onDestroy()
    }

    /** Hands a link whose scheme is not http(s) to the system; returns whether it was handed. */
    private fun openOutside(uri: Uri): Boolean {
        if (uri.scheme == "http" || uri.scheme == "https" || uri.scheme == "about" || uri.scheme == "data") return false
        webView.stopLoading()
        runCatching { startActivity(Intent(Intent.ACTION_VIEW, uri)) }
            .onFailure { finishWithError(it.message ?: "No app opens $uri") }
        return true
    }

    private fun finishWithError(message: String) = finishWith(2, "error", message)

    private fun finishWith(code: Int, key: String?, value: String?) {
        if (isFinishing) return
        val data = Intent().putExtra("moduleId", intent.getStringExtra("moduleId"))
        if (key != null) data.putExtra(key, value)
        setResult(code, data)
        finish()
    }
}
