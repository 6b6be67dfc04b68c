/*
 * Exercises a web-view module placed between two API modules in four ways: opened in
 * HKBrowserActivity with its result fed back, kept across a stopped or recreated activity, and
 * shown inline in HKWebViewFragment, where it ends at a redirect link or at a load error. A last
 * test starts the module from the HKWebCoreActivity page through its JavaScript bridge. Results
 * are checked in the result file, where m2's reply second shows that the flow went on past the web
 * module.
 */
package co.belrabex.hyperkyc.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.ViewGroup
import android.net.Uri
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import co.belrabex.hyperkyc.HKWebViewFragment
import co.belrabex.hyperkyc.data.models.HyperKycConfig
import co.belrabex.hyperkyc.webCore.ui.HKWebCoreActivity
import java.nio.file.Files
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import workflowserver.WorkflowServer

/** Web-view modules inside started workflows: in the in-app browser, inline, and after recreation. */
@RunWith(RobolectricTestRunner::class)
class WebViewModuleTest {
  private val dir = Files.createTempDirectory("wf").toFile()
  private val server = WorkflowServer(dir).start().also { System.setProperty("hyperkyc.workflowServer", it.url) }
  private val config = HyperKycConfig(appId = "app", appKey = "key", workflowId = "wf1", transactionId = "t1")

  @After fun tearDown() = server.stop()

  /**
   * Builds m1, then web module w1 with web spliced in (so web starts with a comma), then m2 and a
   * finish module. m1 and m2 post to /api/m1 and /api/m2.
   */
  private fun workflow(web: String) {
    dir.resolve("api_m1.json").writeText("""{"first":1}""")
    dir.resolve("api_m2.json").writeText("""{"second":2}""")
    val api = { id: String -> """{"id":"$id","type":"api","url":"${server.url}/api/$id","body":{}}""" }
    dir.resolve("wf1.json").writeText("""{"modules":[${api("m1")},{"id":"w1","type":"webview","url":"https://kyc.test/start"$web},${api("m2")},{"id":"end","type":"finish"}]}""")
  }

  private fun launch(): ActivityController<HKMainActivity> {
    val intent = Intent(RuntimeEnvironment.getApplication(), HKMainActivity::class.java).putExtra(HyperKycConfig.EXTRA, config)
    return Robolectric.buildActivity(HKMainActivity::class.java, intent).setup()
  }

  private fun finished(activity: Activity): String {
    waitFor { activity.isFinishing }
    return resultJson(activity)
  }

  /**
   * peek leaves the started intent queued so later calls can still take it. It gives null when
   * nothing was started or when the started activity is not the browser.
   */
  private fun browserStarted(activity: Activity) = shadowOf(activity).peekNextStartedActivityForResult()?.takeIf {
    it.intent.component?.className == HKBrowserActivity::class.java.name
  }

  /**
   * This is what the browser returns after a redirect: the link as response, and the module it
   * belongs to.
   */
  private val redirect = Intent().putExtra("response", "hyperkyc://done/ok").putExtra("moduleId", "w1")

  @Test
  fun inAppBrowserResultBecomesTheModulesDataAndTheFlowGoesOn() {
    workflow(""","openInAppBrowser":true""")
    val activity = launch().get()
    waitFor { browserStarted(activity) != null }
    // Taking the intent off the queue gives the request that receiveResult answers.
    val browser = shadowOf(activity).nextStartedActivityForResult
    assertEquals("https://kyc.test/start", browser.intent.getStringExtra("url"))
    shadowOf(activity).receiveResult(browser.intent, Activity.RESULT_OK, redirect)
    val json = finished(activity)
    // The redirect link becomes w1's data, and second shows that m2 ran afterwards.
    assertTrue(json, json.contains("auto_approved") && json.contains("hyperkyc://done/ok") && json.contains("second"))
  }

  @Test
  fun workflowSentToTheBackgroundByTheBrowserRunsItsNextModuleFresh() {
    val web = { id: String -> """{"id":"$id","type":"webview","url":"https://kyc.test/$id","openInAppBrowser":true}""" }
    // Two browser modules follow each other, so a second browser launch shows that the flow moved
    // past w1.
    dir.resolve("wf1.json").writeText("""{"modules":[${web("w1")},${web("w2")},{"id":"end","type":"finish"}]}""")
    val controller = launch()
    waitFor { browserStarted(controller.get()) != null }
    val browser = shadowOf(controller.get()).nextStartedActivityForResult
    // The result below then arrives while the activity is stopped.
    controller.pause().stop().saveInstanceState(Bundle())  // the browser covers the workflow
    shadowOf(controller.get()).receiveResult(browser.intent, Activity.RESULT_OK, redirect)
    controller.restart().start().resume()
    waitFor { browserStarted(controller.get()) != null || controller.get().isFinishing }
    // The next browser is opened for w2, not for w1 again.
    assertEquals("https://kyc.test/w2", browserStarted(controller.get())?.intent?.getStringExtra("url"))
  }

  @Test
  fun browserResultAfterRecreationIsTakenBackFromTheSavedState() {
    workflow(""","openInAppBrowser":true""")
    val first = launch()
    waitFor { browserStarted(first.get()) != null }
    // The request code is kept so the result can be dispatched to the recreated activity's
    // registry.
    val requestCode = shadowOf(first.get()).nextStartedActivityForResult.requestCode
    val saved = Bundle().also { first.saveInstanceState(it) }
    first.pause().stop().destroy()
    // As on a device, the result reaches the new activity when it starts, before its workflow is restored
    val controller = Robolectric.buildActivity(HKMainActivity::class.java, first.intent).create(saved)
    controller.get().activityResultRegistry.dispatchResult(requestCode, Activity.RESULT_OK, redirect)
    // The rest of the lifecycle restores the workflow, which has to pick up the result dispatched
    // earlier.
    val second = controller.start().restoreInstanceState(saved).postCreate(saved).resume().visible().get()
    val json = finished(second)
    assertTrue(json, json.contains("hyperkyc://done/ok") && json.contains("second"))
    assertEquals(null, browserStarted(second))  // the saved result was used, no browser opened again
  }

  @Test
  fun inlineWebViewEndsAtTheAppsRedirectLink() {
    workflow(""","showBackButton":true""")
    val activity = launch().get()
    waitFor { activity.supportFragmentManager.fragments.any { it is HKWebViewFragment } }
    val webView = webViewOf(activity.supportFragmentManager.fragments.first { it is HKWebViewFragment }.view!!)
    assertEquals("https://kyc.test/start", shadowOf(webView).lastLoadedUrl)
    // true means the client handled the link itself instead of letting the WebView load it.
    @Suppress("DEPRECATION") assertTrue(shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, "hyperkyc://done/ok"))
    val json = finished(activity)
    assertTrue(json, json.contains("hyperkyc://done/ok") && json.contains("second"))
  }

  @Test
  fun inlinePageThatFailsToLoadEndsTheModuleWithItsError() {
    workflow("")
    val activity = launch().get()
    waitFor { activity.supportFragmentManager.fragments.any { it is HKWebViewFragment } }
    val webView = webViewOf(activity.supportFragmentManager.fragments.first { it is HKWebViewFragment }.view!!)
    // A minimal main-frame GET request for the start page, in the form onReceivedError receives
    // it.
    val request = object : WebResourceRequest {
      override fun getUrl() = Uri.parse("https://kyc.test/start")
      override fun isForMainFrame() = true
      override fun isRedirect() = false
      override fun hasGesture() = false
      override fun getMethod() = "GET"
      override fun getRequestHeaders() = emptyMap<String, String>()
    }
    // A host lookup failure, whose description is expected to appear in the result.
    val error = object : WebResourceError() {
      override fun getErrorCode() = WebViewClient.ERROR_HOST_LOOKUP
      override fun getDescription() = "host not found"
    }
    shadowOf(webView).webViewClient.onReceivedError(webView, request, error)
    val json = finished(activity)
    // The load error ends w1 with its description, and the flow continues to m2.
    assertTrue(json, json.contains("host not found") && json.contains("second"))
  }

  @Test
  fun inlineWebViewAnswersTheWebCorePage() {
    // The web-core activity loads workflow wf2, which is empty here, so only the module started
    // through the bridge runs.
    dir.resolve("wf2.json").writeText("""{"modules":[]}""")
    val intent = Intent(RuntimeEnvironment.getApplication(), HKWebCoreActivity::class.java)
      .putExtra(HyperKycConfig.EXTRA, config.copy(workflowId = "wf2"))
    val activity = Robolectric.buildActivity(HKWebCoreActivity::class.java, intent).setup().get()
    val page = shadowOf(activity.webView!!)
    // The bridge is called only once the page has been loaded through loadDataWithBaseURL.
    waitFor { page.lastLoadDataWithBaseURL != null }
    (page.getJavascriptInterface("HyperKYCNative") as HKWebCoreActivity.Bridge)
      .startModule("""{"id":"w1","type":"webview","url":"https://kyc.test/start"}""")
    waitFor { activity.supportFragmentManager.fragments.any { it is HKWebViewFragment } }
    val webView = webViewOf(activity.supportFragmentManager.fragments.first { it is HKWebViewFragment }.view!!)
    // The redirect link ends the inline module that was started through the bridge.
    @Suppress("DEPRECATION") shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, "hyperkyc://done")
    // Runs the posted work that sends the answer back to the page.
    shadowOf(Looper.getMainLooper()).idle()
    assertEquals("window.HyperKYCModule.onNativeResponse({\"data\":\"hyperkyc://done\"})", page.lastEvaluatedJavascript)
    // The web-view fragment is removed once it has answered.
    assertTrue(activity.supportFragmentManager.fragments.none { it is HKWebViewFragment })
  }

  /**
   * Returns the first direct WebView child of a fragment's root group, and throws if there is
   * none.
   */
  private fun webViewOf(view: android.view.View): WebView =
    (view as ViewGroup).let { group -> (0 until group.childCount).map(group::getChildAt).first { it is WebView } as WebView }
}
