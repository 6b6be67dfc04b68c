/*
 * Drives HKWebCoreActivity, which loads a page into its web view and lets the page start native
 * modules through the HyperKYCNative bridge, answering through window.HyperKYCModule scripts.
 * Workflows and remote config are files in a temp folder served by WorkflowServer. Each test finds
 * the bridge through the web view shadow, calls it as the page would, idles the main looper and
 * checks the last evaluated script or the activity result. The tests cover the in-app browser,
 * barcode, document capture, NFC, a permission granted in settings, a secure screen that holds
 * back the result, the config loader's routing and a workflow that cannot load.
 */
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
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.json.JSONObject
import android.Manifest
import android.app.AlertDialog
import android.content.pm.PackageManager
import android.nfc.NfcAdapter
import android.provider.Settings
import android.view.View
import co.belrabex.hyperkyc.core.hv.models.HSRemoteConfig
import co.belrabex.hyperkyc.ui.nfc.WebCoreNFCReaderFragment
import workflowserver.WorkflowServer

@RunWith(RobolectricTestRunner::class)
class HKWebCoreActivityTest {
  private val dir: File = Files.createTempDirectory("wf").toFile()
  /**
   * Started when the instance is built, so the property is set before any activity asks for a
   * workflow.
   */
  private val server = WorkflowServer(dir).start().also { System.setProperty("hyperkyc.workflowServer", it.url) }
  private val app = RuntimeEnvironment.getApplication()

  @After fun stop() = server.stop()

  /**
   * Returns the controller, for tests that later send new intents or move the activity through its
   * lifecycle.
   */
  private fun launch(workflowId: String): ActivityController<HKWebCoreActivity> {
    val config = HyperKycConfig(appId = "app", appKey = "key", workflowId = workflowId)
    val intent = Intent(app, HKWebCoreActivity::class.java).putExtra(HyperKycConfig.EXTRA, config)
    return Robolectric.buildActivity(HKWebCoreActivity::class.java, intent).setup()
  }

  private fun start(workflowId: String): HKWebCoreActivity = launch(workflowId).get()

  /**
   * Checks before idling, so it returns at once if already done. It runs at most 200 rounds of 10
   * ms and gives up silently.
   */
  private fun idleUntil(done: () -> Boolean) {
    repeat(200) { if (done()) return; shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) }
  }

  @Test
  fun pageRunsBrowserModuleThroughTheBridgeAndFinishes() {
    val module = """{"id":"web1","type":"webview","url":"https://kyc.test/start","openInAppBrowser":true}"""
    dir.resolve("wf1.json").writeText("""{"modules":[$module]}""")
    // The remote config the server returns; its JSON is expected inlined into the loaded page as
    // window.hyperKycRemoteConfig.
    dir.resolve("remote_app.json").writeText("""{"webCoreVersion":"2.1","useWebCore":true}""")
    NetworkRepo.prefetchRemoteConfigDeferred = null  // no prefetch left by another test
    val activity = start("wf1")
    val webView = shadowOf(activity.webView!!)
    idleUntil { webView.lastLoadDataWithBaseURL != null }
    assertTrue(webView.lastLoadDataWithBaseURL.data.contains("""window.hyperKycRemoteConfig = {"webCoreVersion":"2.1","useWebCore":true"""))
    activity.webView!!.let { it.webViewClient.onPageFinished(it, null) }  // the engine has loaded the page
    idleUntil { webView.lastEvaluatedJavascript != null }
    assertTrue(webView.lastEvaluatedJavascript.startsWith("HyperKYCModule.init("))
    // Completes the init script's callback with null; only after that is webSdkReady expected to
    // be true.
    webView.lastEvaluatedJavascriptCallback.onReceiveValue(null)
    assertTrue(activity.webSdkReady)
    activity.onBackPressedDispatcher.onBackPressed()  // back goes to the page once it runs
    assertEquals("window.HyperKYCModule.onBackPress()", webView.lastEvaluatedJavascript)

    val bridge = webView.getJavascriptInterface("HyperKYCNative") as HKWebCoreActivity.Bridge
    // The page passes the whole module JSON. openInAppBrowser is expected to start
    // HKBrowserActivity for result, with the module's url as an extra.
    bridge.startModule(module)
    shadowOf(Looper.getMainLooper()).idle()
    val browser = shadowOf(activity).nextStartedActivityForResult
    assertEquals(HKBrowserActivity::class.java.name, browser.intent.component!!.className)
    assertEquals("https://kyc.test/start", browser.intent.getStringExtra("url"))

    // The browser answers with the redirect it stopped at; the page is sent only that url.
    val answer = Intent().putExtra("response", "hyperkyc://redirect/done").putExtra("moduleId", "web1")
    shadowOf(activity).receiveResult(browser.intent, Activity.RESULT_OK, answer)
    shadowOf(Looper.getMainLooper()).idle()
    assertEquals("window.HyperKYCModule.onNativeResponse({\"url\":\"hyperkyc://redirect/done\"})", webView.lastEvaluatedJavascript)

    // onDone carries the final result. In the activity's result each module's data sits under
    // extras as a JSON string, hence the second parse.
    bridge.onDone("""{"status":"auto_approved","data":{"web1":{"url":"hyperkyc://redirect/done"}}}""")
    shadowOf(Looper.getMainLooper()).idle()
    assertTrue(activity.isFinishing)
    val result = JSONObject(resultJson(activity))
    assertEquals("auto_approved", result.getString("status"))
    assertEquals("hyperkyc://redirect/done", JSONObject(result.getJSONObject("extras").getString("web1")).getString("url"))
  }

  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  fun barcodeScanAndDispatchedEventGoThroughTheBridge() {
    dir.resolve("wf2.json").writeText("""{"modules":[]}""")
    // cameraview.image names the picture the camera returns; the scan is expected to report ID-7
    // from it.
    System.setProperty("cameraview.image", qrImage("ID-7").path)
    val activity = start("wf2")
    val webView = shadowOf(activity.webView!!)
    val bridge = webView.getJavascriptInterface("HyperKYCNative") as HKWebCoreActivity.Bridge
    bridge.startModule("""{"id":"bc1","type":"barcode"}""")
    idleUntil { webView.lastEvaluatedJavascript?.contains("ID-7") == true }
    // The scan result reaches the page as a JSON string nested inside the response, with
    // userCancelled false.
    assertEquals("""window.HyperKYCModule.onNativeResponse({"data":"{\"qr\":\"ID-7\",\"status\":\"success\"}","userCancelled":false})""",
      webView.lastEvaluatedJavascript)

    bridge.dispatchEvent("""{"event":"moduleDone","moduleId":"bc1"}""")
    shadowOf(Looper.getMainLooper()).idle()
    // Dispatched events go to HyperKyc.events; its replay cache lets the test read the last one
    // without collecting.
    assertEquals("moduleDone", HyperKyc.events.replayCache.last().getString("event"))
  }

  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  fun documentCaptureStartedByThePageAnswersItWithTheServersReply() {
    dir.resolve("wf3.json").writeText("""{"modules":[]}""")
    // The server's answer to the upload at /api/doc. The page gets its body as a string, with
    // retry false and an imageName starting with DOC_.
    dir.resolve("api_doc.json").writeText("""{"status":"success"}""")
    System.setProperty("cameraview.image", cameraImage(face = false).path)
    val activity = start("wf3")
    val webView = shadowOf(activity.webView!!)
    (webView.getJavascriptInterface("HyperKYCNative") as HKWebCoreActivity.Bridge)
      .startModule("""{"id":"doc1","type":"document","url":"${server.url}/api/doc"}""")
    // Capture and upload finish off the main thread, so this advances main-looper time 100 ms per
    // round, up to 300 rounds. return@repeat only ends the current round, so once a script exists
    // the rest do nothing.
    repeat(300) { if (webView.lastEvaluatedJavascript != null) return@repeat; shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(20) }
    val js = webView.lastEvaluatedJavascript
    assertTrue(js, js.startsWith("""window.HyperKYCModule.onNativeResponse({"responseBody":"{\"status\":\"success\"}","retry":false,"imageName":"DOC_"""))
  }

  @Test
  fun resultOfADonePageWaitsForTheNativeScreenOverIt() {
    dir.resolve("wf3.json").writeText("""{"properties":{"secure":true},"modules":[]}""")
    val activity = start("wf3")
    idleUntil { shadowOf(activity.webView!!).lastLoadDataWithBaseURL != null }
    // A plain Activity started now gets FLAG_SECURE, so the secure property reaches other
    // activities of the app too.
    val screen = Robolectric.buildActivity(Activity::class.java).setup()
    assertTrue(screen.get().window.attributes.flags and WindowManager.LayoutParams.FLAG_SECURE != 0)
    val bridge = shadowOf(activity.webView!!).getJavascriptInterface("HyperKYCNative") as HKWebCoreActivity.Bridge
    bridge.onDone("""{"status":"error","errorCode":106,"errorMessage":"declined"}""")
    shadowOf(Looper.getMainLooper()).idle()
    // While that screen is up, onDone does not finish the activity; destroying the screen lets the
    // held result through.
    assertFalse(activity.isFinishing)
    screen.pause().stop().destroy()
    idleUntil { activity.isFinishing }
    assertTrue(resultJson(activity).contains("\"status\":\"error\",\"errorCode\":106,\"errorMessage\":\"declined\""))
  }

  @Test
  fun configLoaderStartsTheWorkflowTheRemoteConfigNames() {
    NetworkRepo.prefetchRemoteConfigDeferred = null  // no prefetch left by another test
    // Each call builds a new loader, waits for it to finish and returns the activity it started.
    fun load(): Intent {
      val intent = Intent(app, HKConfigLoadingActivity::class.java).putExtra(HyperKycConfig.EXTRA, HyperKycConfig(appId = "app", workflowId = "wf"))
      val loader = Robolectric.buildActivity(HKConfigLoadingActivity::class.java, intent).setup().get()
      idleUntil { loader.isFinishing }
      return shadowOf(loader).nextStartedActivity
    }
    assertEquals(HKMainActivity::class.java.name, load().component!!.className)  // no remote config
    dir.resolve("remote_app.json").writeText("""{"useWebCore":true}""")
    // With useWebCore true the loader starts HKWebCoreActivity with FLAG_ACTIVITY_FORWARD_RESULT
    // and the parsed config as an extra.
    val next = load()
    assertEquals(HKWebCoreActivity::class.java.name, next.component!!.className)
    assertTrue(next.flags and Intent.FLAG_ACTIVITY_FORWARD_RESULT != 0)
    assertEquals(HSRemoteConfig(useWebCore = true), next.getSerializableExtra(HKConfigLoadingActivity.EXTRA_REMOTE_CONFIG))
  }

  @Test
  fun nfcModuleStartedByThePageAnswersItWithTheCardsData() {
    // The module offers skip, and the card starts with a key that does not match X1.
    dir.resolve("wf4.json").writeText("""{"modules":[{"id":"nfc1","type":"nfc","authentication":{"documentNumber":"X1"},"showSkipButton":true}]}""")
    val card = File.createTempFile("card", ".json").apply { writeText("""{"keys":{"documentNumber":"Z9"},"data":{"name":"ANN"}}""") }
    System.setProperty("hyperkyc.nfcCard", card.path)
    val controller = launch("wf4")
    val activity = controller.get()
    idleUntil { shadowOf(activity.webView!!).lastLoadDataWithBaseURL != null }
    val webView = shadowOf(activity.webView!!)
    (webView.getJavascriptInterface("HyperKYCNative") as HKWebCoreActivity.Bridge).startModule("""{"id":"nfc1","type":"nfc"}""")
    idleUntil { activity.supportFragmentManager.findFragmentByTag("nfcFragment")?.view != null }
    val reader = activity.supportFragmentManager.findFragmentByTag("nfcFragment") as WebCoreNFCReaderFragment
    controller.newIntent(Intent(NfcAdapter.ACTION_TECH_DISCOVERED))  // wrong keys: retry and skip offered
    shadowOf(Looper.getMainLooper()).idle()
    assertEquals(121, reader.requestCode)
    assertEquals(View.VISIBLE, reader.binding.btnRetry.visibility)
    assertEquals(View.VISIBLE, reader.binding.btnSkip.visibility)
    // The card now carries the matching key. The next tap should send the card's data to the page
    // and remove the reader fragment.
    card.writeText("""{"keys":{"documentNumber":"X1"},"data":{"name":"ANN"}}""")
    controller.newIntent(Intent(NfcAdapter.ACTION_TECH_DISCOVERED))
    shadowOf(Looper.getMainLooper()).idle()
    assertEquals("""window.HyperKYCModule.onNativeResponse({"data":"{\"name\":\"ANN\"}"})""", webView.lastEvaluatedJavascript)
    assertNull(activity.supportFragmentManager.findFragmentByTag("nfcFragment"))
  }

  @Test
  fun permissionGrantedInTheSettingsIsAnsweredOnReturn() {
    dir.resolve("wf5.json").writeText("""{"modules":[]}""")
    val controller = launch("wf5")
    val activity = controller.get()
    idleUntil { shadowOf(activity.webView!!).lastLoadDataWithBaseURL != null }
    val webView = shadowOf(activity.webView!!)
    (webView.getJavascriptInterface("HyperKYCNative") as HKWebCoreActivity.Bridge).setAndRequestPermission("Camera", "{}")
    shadowOf(Looper.getMainLooper()).idle()
    val request = shadowOf(activity).lastRequestedPermission
    activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
    ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()  // "Allow"
    shadowOf(Looper.getMainLooper()).idle()
    // Allow is expected to open the app's details screen in Settings.
    assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).nextStartedActivity.action)
    shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
    // Granting there and then returning through restart and resume is expected to check the
    // permission again and answer the page true.
    controller.pause().stop().restart().start().resume()
    shadowOf(Looper.getMainLooper()).idle()
    assertEquals("window.nativePermissionResultCallback(true, \"\")", webView.lastEvaluatedJavascript)
  }

  @Test
  fun workflowThatCannotBeLoadedFinishesWithError104() {
    // No missing.json exists in the folder, so loading fails and the result carries errorCode 104.
    val activity = start("missing")
    idleUntil { activity.isFinishing }
    assertTrue(resultJson(activity).contains("\"errorCode\":104"))
  }
}
