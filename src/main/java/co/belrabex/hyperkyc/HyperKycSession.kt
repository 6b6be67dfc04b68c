package co.belrabex.hyperkyc

import android.webkit.WebView

/** State kept for the length of a workflow: its config JSON and the web view that runs it. */
class HyperKycSession {
    var workflowConfig: String? = null
    lateinit var webView: WebView

    companion object {
        val instance = HyperKycSession()
    }
}
