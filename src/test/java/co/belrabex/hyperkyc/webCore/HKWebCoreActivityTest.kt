package co.belrabex.hyperkyc.webCore

import android.app.Activity
import android.content.Intent
import android.os.Looper
import co.belrabex.hyperkyc.HyperKyc
import co.belrabex.hyperkyc.data.models.HyperKycConfig
import co.belrabex.hyperkyc.data.network.NetworkRepo
import co.belrabex.hyperkyc.ui.HKBrowserActivity
import co.belrabex.hyperkyc.ui.qrImage
import co.belrabex.hyperkyc.ui.HKMainActivity
import co.belrabex.hyperkyc.ui.resultJson
import co.belrabex.hyperkyc.webCore.ui.HKConfigLoadingActivity
import co.belrabex.hyperkyc.webCore.ui.HKWebCoreActivity
import co.belrabex.hypersnapsdk.cameraImage
import java.io.File
import java.nio.file.Files
import java.time.Duration
import org.junit.After
import android.view.WindowManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import workflowserver.WorkflowServer

@RunWith(RobolectricTestRunner::class)
class HKWebCoreActivityTest {
  private val dir: File = Files.createTempDirectory("wf").toFile()
  private val server = WorkflowServer(dir).start().also { System.setProperty("hyperkyc.workflowServer", it.url) }
  private val app = RuntimeEnvironment.getApplication()

  @After fun stop() = server.stop()

  private fun start(workflowId: String): HKWebCoreActivity {
    val config = HyperKycConfig(appId = "app", appKey = "key", workflowId = workflowId)
    val intent = Intent(app, HKWebCoreActivity::class.java).putExtra(HyperKycConfig.EXTRA, config)
    return Robolectric.buildActivity(HKWebCoreActivity::class.java, intent).setup().get()
  }

  private fun idleUntil(done: () -> Boolean) {
    repeat(200) { if (done()) return; shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) }
  }

  @Test
  fun pageRunsBrowserModuleThroughTheBridgeAndFinishes() {
    val module = """{"id":"web1","type":"webview","url":"https://kyc.test/start","openInAppBrowser":true}"""
    dir.resolve("wf1.json").writeText("""{"modules":[$module]}""")
    val activity = start("wf1")
    val webView = shadowOf(activity.webView!!)
    idleUntil { webView.lastLoadDataWithBaseURL != null }
    activity.webView!!.let { it.webViewClient.onPageFinished(it, null) }  // the engine has loaded the page
    idleUntil { webView.lastEvaluatedJavascript != null }
    assertTrue(webView.lastEvaluatedJavascript.startsWith("HyperKYCModule.init("))
    webView.lastEvaluatedJavascriptCallback.onReceiveValue(null)
    assertTrue(activity.webSdkReady)
    activity.onBackPressedDispatcher.onBackPressed()  // back goes to the page once it runs
    assertEquals("window.HyperKYCModule.onBackPress()", webView.lastEvaluatedJavascript)

    val bridge = webView.getJavascriptInterface("HyperKYCNative") as HKWebCoreActivity.Bridge
    bridge.startModule(module)
    shadowOf(Looper.getMainLooper()).idle()
    val browser = shadowOf(activity).nextStartedActivityForResult
    assertEquals(HKBrowserActivity::class.java.name, browser.intent.component!!.className)
    assertEquals("https://kyc.test/start", browser.intent.getStringExtra("url"))

    val answer = Intent().putExtra("response", "hyperkyc://redirect/done").putExtra("moduleId", "web1")
    shadowOf(activity).receiveResult(browser.intent, Activity.RESULT_OK, answer)
    shadowOf(Looper.getMainLooper()).idle()
    assertEquals("window.HyperKYCModule.onNativeResponse({\"url\":\"hyperkyc://redirect/done\"})", webView.lastEvaluatedJavascript)

    bridge.onDone("auto_approved")
    shadowOf(Looper.getMainLooper()).idle()
    assertTrue(activity.isFinishing)
    assertTrue(resultJson(activity).contains("\"status\":\"auto_approved\""))
  }

  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  fun barcodeScanAndDispatchedEventGoThroughTheBridge() {
    dir.resolve("wf2.json").writeText("""{"modules":[]}""")
    System.setProperty("cameraview.image", qrImage("ID-7").path)
    val activity = start("wf2")
    val webView = shadowOf(activity.webView!!)
    val bridge = webView.getJavascriptInterface("HyperKYCNative") as HKWebCoreActivity.Bridge
    bridge.startModule("""{"id":"bc1","type":"barcode"}""")
    idleUntil { webView.lastEvaluatedJavascript?.contains("ID-7") == true }
    assertEquals("""window.HyperKYCModule.onNativeResponse({"data":"{\"qr\":\"ID-7\",\"status\":\"success\"}","userCancelled":false})""",
      webView.lastEvaluatedJavascript)

    bridge.dispatchEvent("""{"event":"moduleDone","moduleId":"bc1"}""")
    shadowOf(Looper.getMainLooper()).idle()
    assertEquals("moduleDone", HyperKyc.events.replayCache.last().getString("event"))
  }

  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  fun documentCaptureStartedByThePageAnswersItWithTheServersReply() {
    dir.resolve("wf3.json").writeText("""{"modules":[]}""")
    dir.resolve("api_doc.json").writeText("""{"status":"success"}""")
    System.setProperty("cameraview.image", cameraImage(face = false).path)
    val activity = start("wf3")
    val webView = shadowOf(activity.webView!!)
    (webView.getJavascriptInterface("HyperKYCNative") as HKWebCoreActivity.Bridge)
      .startModule("""{"id":"doc1","type":"document","url":"${server.url}/api/doc"}""")
    repeat(300) { if (webView.lastEvaluatedJavascript != null) return@repeat; shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(20) }
    val js = webView.lastEvaluatedJavascript
    assertTrue(js, js.startsWith("""window.HyperKYCModule.onNativeResponse({"responseBody":"{\"status\":\"success\"}","retry":false,"imageName":"DOC_"""))
  }

  @Test
  fun resultOfADonePageWaitsForTheNativeScreenOverIt() {
    dir.resolve("wf3.json").writeText("""{"properties":{"secure":true},"modules":[]}""")
    val activity = start("wf3")
    idleUntil { shadowOf(activity.webView!!).lastLoadDataWithBaseURL != null }
    val screen = Robolectric.buildActivity(Activity::class.java).setup()
    assertTrue(screen.get().window.attributes.flags and WindowManager.LayoutParams.FLAG_SECURE != 0)
    val bridge = shadowOf(activity.webView!!).getJavascriptInterface("HyperKYCNative") as HKWebCoreActivity.Bridge
    bridge.onDone("auto_approved")
    shadowOf(Looper.getMainLooper()).idle()
    assertFalse(activity.isFinishing)
    screen.pause().stop().destroy()
    idleUntil { activity.isFinishing }
    assertTrue(resultJson(activity).contains("\"status\":\"auto_approved\""))
  }

  @Test
  fun configLoaderStartsTheWorkflowTheRemoteConfigNames() {
    NetworkRepo.prefetchRemoteConfigDeferred = null  // no prefetch left by another test
    fun load(): Intent {
      val intent = Intent(app, HKConfigLoadingActivity::class.java).putExtra(HyperKycConfig.EXTRA, HyperKycConfig(appId = "app", workflowId = "wf"))
      val loader = Robolectric.buildActivity(HKConfigLoadingActivity::class.java, intent).setup().get()
      idleUntil { loader.isFinishing }
      return shadowOf(loader).nextStartedActivity
    }
    assertEquals(HKMainActivity::class.java.name, load().component!!.className)  // no remote config
    dir.resolve("remote_app.json").writeText("""{"useWebCore":true}""")
    val next = load()
    assertEquals(HKWebCoreActivity::class.java.name, next.component!!.className)
    assertTrue(next.flags and Intent.FLAG_ACTIVITY_FORWARD_RESULT != 0)
  }

  @Test
  fun workflowThatCannotBeLoadedFinishesWithError104() {
    val activity = start("missing")
    idleUntil { activity.isFinishing }
    assertTrue(resultJson(activity).contains("\"errorCode\":104"))
  }
}
