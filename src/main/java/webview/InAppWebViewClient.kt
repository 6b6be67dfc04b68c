package webview

import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import model.HtmlCampaignPayload

/** Keeps the campaign's pages in its web view; a link to another page opens outside it. */
class InAppWebViewClient(private val payload: HtmlCampaignPayload) : WebViewClient() {
    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean =
        request.url.scheme != "file"
}
