package webview

import android.content.Context
import android.webkit.WebView

/** The web view an HTML in-app is drawn in. */
class InAppWebView(context: Context) : WebView(context)
