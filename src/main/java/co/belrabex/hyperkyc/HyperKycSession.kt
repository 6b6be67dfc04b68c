package co.belrabex.hyperkyc

import android.webkit.WebView

/** State kept for the length of a workflow: its config JSON and the web view that runs it. */
class HyperKycSession {
    var workflowConfig: String? = null
    lateinit var webView: WebView

    /** The web SDK that runs in [webView]; its [bridge][WebSdk.bridge] takes native events to the page. */
    val sdk = WebSdk()

    inner class WebSdk {
        val bridge = Bridge()
    }

    inner class Bridge {
        /** Hands the system back press to the page (`HyperKYCModule.onBackPress()`). */
        inner class BackPressHandler {
            fun onSDKBackPress() = webView.evaluateJavascript("window.HyperKYCModule.onBackPress()", null)
        }
    }

    companion object {
        val instance = HyperKycSession()
    }
}
