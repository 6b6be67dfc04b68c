/*
 * Shared base for the HTML campaign engines. createView first makes sure all campaign asset files
 * are downloaded, then asks the subclass for its container through buildInAppView and stores the
 * result in view. Subclasses call showInContainer, which creates the web view on the UI thread
 * through d_2.a.M(). The web view loads the payload HTML with the local assets directory as its
 * base URL, gets a JavaScript interface, and is added to the container. A failed download reports
 * "IMP_FILE_DWNLD_FLR" and leaves view null. A failure while setting up the web view is passed to
 * the exception handler, and the core instance is marked as failed.
 */
package inapp.view

import webview.InAppJsInterface
import webview.InAppWebView
import webview.InAppWebViewClient
import model.HtmlCampaignPayload
import model.ViewCreationMeta
import assets.AssetsManager
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.core.view.ViewCompat
import app.inapp.sync.InAppExceptionHandler
import app.inapp.sync.SdkInstanceRegistry
import com.moengage.inapp.internal.d_2
import config.AppConfig
import app.logging.Logger
import app.model.SdkInstance

internal abstract class HtmlViewEngine(
    context: Context,
    val sdkInstance: SdkInstance,
    val payload: HtmlCampaignPayload,
    viewCreationMeta: ViewCreationMeta,
) : BaseViewEngine(context, payload, viewCreationMeta) {

    private val logTag = "InApp_9.2.0_HtmlViewEngine"

    val statusBarHeight = viewCreationMeta.statusBarHeight

    val deviceDimensions = viewCreationMeta.deviceDimensions

    /**
     * Stays null until createView builds the container; HtmlInAppViewEngine reads it to dismiss.
     */
    var view: View? = null
        private set

    private fun downloadAssets(): Boolean {
        // A payload with no assets, or no file list, counts as a success and needs no download.
        val assets = payload.assets ?: return true
        val files = assets.files ?: return true
        if (files.isEmpty()) {
            sdkInstance.logger.log(1) { "$logTag downloadAssets() : No assets to download." }
            return true
        }
        // downloadAll returns how many files completed; any shortfall, such as 4 of 5, fails the
        // whole campaign.
        val completionCount = AssetsManager(context, sdkInstance).downloadAll(payload.campaignId, files)
        if (completionCount != files.size) {
            // campaignPayload is the same payload object, passed up through the base constructor.
            reportPayloadFailure(campaignPayload, "IMP_FILE_DWNLD_FLR", sdkInstance)
            sdkInstance.logger.log(1) { "$logTag downloadAssets() : Assets download failed, cannot show inapp." }
            return false
        }
        return true
    }

    private fun buildAssetsUrl(assetsPath: String): String {
        return "file://" + assetsPath + "/"
    }

    private fun setUpWebView(assetsPath: String, containerLayout: ViewGroup) {
        try {
            sdkInstance.logger.log { "$logTag setUpWebView() : will create web view." }
            val webView = InAppWebView(d_2.a.M())
            webView.id = ViewCompat.generateViewId()
            // JavaScript follows the app config; allowFileAccess is needed for the page to load
            // its downloaded local files.
            webView.settings.javaScriptEnabled = AppConfig.config().isJavaScriptEnabled()
            webView.settings.useWideViewPort = true
            webView.settings.loadWithOverviewMode = true
            webView.settings.displayZoomControls = false
            webView.settings.domStorageEnabled = true
            webView.settings.allowFileAccess = true
            val layoutParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
            webView.webViewClient = InAppWebViewClient(payload)
            // The interface is exposed to page scripts as "moengageInternal" and receives the
            // container layout.
            webView.addJavascriptInterface(InAppJsInterface(d_2.a.M(), payload, containerLayout, sdkInstance),
                "moengageInternal")
            // Passing the assets URL as the base lets relative asset paths in the HTML resolve to
            // the downloaded files.
            webView.loadDataWithBaseURL(buildAssetsUrl(assetsPath), payload.html, "text/html", "utf-8", null)
            webView.layoutParams = layoutParams
            // A transparent background lets anything behind the container show around the HTML
            // content.
            webView.setBackgroundColor(Color.TRANSPARENT)
            containerLayout.addView(webView)
        } catch (exception: Throwable) {
            Logger.print(1, exception) { "$logTag createWebView() : " }
            // The container is left without a web view; the failure is handled here and flagged on
            // the core instance instead of reaching the caller.
            InAppExceptionHandler.handle(exception, payload, sdkInstance)
            SdkInstanceRegistry.getCoreInstance(sdkInstance).setFailed(true)
        }
    }

    abstract fun buildInAppView(): View

    /**
     * Returns null when the asset download fails; a later call retries the download and builds a
     * new container.
     */
    open fun createView(): View? {
        sdkInstance.logger.log { "$logTag createInApp() : Will try to create in-app view for campaign-id: ${payload.campaignId}" }
        sdkInstance.logger.log { "$logTag createInApp() : Device Dimensions: $deviceDimensions, status bar height: $statusBarHeight" }
        if (downloadAssets()) {
            view = buildInAppView()
        }
        return view
    }

    @SuppressLint("SetJavaScriptEnabled", "AddJavascriptInterface")
    fun showInContainer(containerLayout: ViewGroup, assetsPath: String) {
        // Android views, web views included, must be created and attached on the UI thread, which
        // is why setup goes through runOnUiThread.
        d_2.a.M().runOnUiThread(Runnable {
            setUpWebView(assetsPath, containerLayout)
        })
    }
}
