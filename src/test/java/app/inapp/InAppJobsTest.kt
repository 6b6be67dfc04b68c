/*
 * Robolectric tests of the in-app module across a real app start: meta sync from a local
 * EngagementServer, an HTML in-app and a nudge drawn in web views, self-handled campaigns handed
 * to listeners and callbacks, and the rules that decide when a sync runs. Before every test, the
 * server is started with four campaigns: an HTML one with a CSS asset, a bottom nudge, a
 * self-handled one and a test campaign. startApp launches the app and then drains both the serial
 * handler and the main looper. stop closes the app and the server after each test.
 */
package app.inapp

import android.net.Uri
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.FrameLayout
import app.core.CoreInstanceManager
import app.core.SdkInstanceRegistry
import app.core.closeApp
import app.core.startApp as launchApp
import app.inapp.model.TestInAppMeta
import app.inapp.sync.MetaSyncManager
import app.inapp.sync.SdkInstanceRegistry as InAppRegistry
import app.model.InstanceMeta
import app.model.SdkInstance
import app.sync.SyncType
import com.bramenia.MainActivity
import engagementserver.EngagementServer
import enums.InAppPosition
import java.io.File
import java.time.Duration
import kotlinx.serialization.json.JsonObject
import network.ApiManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import task.Task
import selfhandled.SelfHandledData
import webview.InAppJsInterface
import webview.InAppWebView

@RunWith(RobolectricTestRunner::class)
class InAppJobsTest {
  private companion object { const val APP_ID = "YOUR_MOENGAGE_APP_ID" }

  private val app = RuntimeEnvironment.getApplication()
  private lateinit var sdk: SdkInstance
  private lateinit var server: EngagementServer

  @Before
  fun start() {
    val file = File.createTempFile("inapp", ".json").apply { deleteOnExit() }
    val asset = File.createTempFile("style", ".css").apply { deleteOnExit(); writeText("p{}") }
    // t1 is flagged as a test campaign; the first test expects the ordinary sync to leave it out.
    file.writeText("""{"appId":"$APP_ID","campaigns":[
      {"id":"c1","payload":{"template_type":"HTML","html":"<p>Hi</p>","assets":["${asset.toURI()}"]}},
      {"id":"n1","payload":{"template_type":"HTML","inapp_type":"NUDGE","position":"BOTTOM","html":"<p>N</p>"}},
      {"id":"s1","payload":{"template_type":"SELF_HANDLED","payload":"{}"}},
      {"id":"t1","test":true,"payload":{"template_type":"SELF_HANDLED"}}]}""")
    server = EngagementServer(file).start()
    System.setProperty(ApiManager.SERVER_PROPERTY, server.url)
    // An instance made by an earlier test's start syncs again, as a new process would.
    SdkInstanceRegistry.getInstance(APP_ID)?.let { InAppRegistry.getInAppController(app, it).metaSyncManager.resetMetaSyncStatus() }
  }

  private var started: ActivityController<MainActivity>? = null

  private fun startApp(): ActivityController<MainActivity> = launchApp(app).also {
    started = it
    // The default instance exists only after launch, so sdk is set here and not in start.
    sdk = SdkInstanceRegistry.getDefaultInstance()!!
    drain()
  }

  private fun drain() {
    // One empty serial task waits for everything queued before it; then posted main-thread work
    // runs.
    sdk.getTaskHandler().submit(Task("drain", isAsyncTask = false) {}).get()
    shadowOf(Looper.getMainLooper()).idle()
  }

  @After
  fun stop() {
    started?.let { closeApp(it) }
    server.stop()
  }

  private fun handler() = InAppRegistry.getInAppHandler(app, sdk)

  private fun content(activity: MainActivity) = activity.findViewById<FrameLayout>(android.R.id.content)!!

  @Test
  fun firstAppOpenSyncsShowsInAppAndBackKeyDismissesIt() {
    val activity = startApp().get()
    assertTrue(handler().getLastSyncTime() > 0)
    // Campaigns come back in server order, without the test campaign t1.
    assertEquals(listOf("c1", "n1", "s1"), handler().getAllCampaigns().map { it.campaignId })
    // The shown in-app is found under view id 20001, with the web view as its first child.
    val inApp = activity.findViewById<ViewGroup>(20001)!!
    assertTrue(inApp.getChildAt(0) is InAppWebView)
    // The CSS asset is downloaded into the campaign's own folder, named after its id.
    assertEquals(1, File(app.filesDir, "inapp/html/c1").listFiles()!!.count { it.extension == "css" })
    assertTrue(handler().getCampaignById("c1")!!.state.count >= 1)
    // A tapped link to a web page (the web view asks its client) opens outside the campaign.
    val web = inApp.getChildAt(0) as WebView
    val link = Uri.parse("https://example.com/offer")
    // A hand-made request for a tapped main-frame link, passed straight to the web view's client.
    val tap = object : WebResourceRequest {
      override fun getUrl() = link
      override fun isForMainFrame() = true
      override fun isRedirect() = false
      override fun hasGesture() = true
      override fun getMethod() = "GET"
      override fun getRequestHeaders() = emptyMap<String, String>()
    }
    // For a non-file URL the client returns true and starts an ACTION_VIEW activity with that URL.
    assertTrue(shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, tap))
    assertEquals(link, shadowOf(app).nextStartedActivity.data)
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    // After 100 ms of main-looper time, the back key removes the in-app view.
    activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
    assertNull(activity.findViewById<View>(20001))
  }

  @Test
  fun laterAppOpenHandsSelfHandledToListenersAndShowsInApp() {
    val controller = startApp()
    val appId = sdk.instanceInfo.instanceId
    val heard = mutableListOf<String?>()
    // Both listeners are set after the first start, so only the later open can reach them.
    InAppHelper.getInstance().setInAppListener(appId) { heard.add(it?.campaignData?.campaignId) }
    InAppHelper.getInstance().setSelfHandledListener2(appId) { heard.add(it?.campaignData?.campaignId) }
    controller.get().dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
    closeApp(controller)
    // Restarting and resuming the closed activity counts as a later app open: both listeners hear
    // s1, and an in-app is shown again.
    controller.restart().resume()
    drain()
    assertEquals(listOf("s1", "s1"), heard)
    assertNotNull(controller.get().findViewById<View>(20001))
    // Cleared afterwards, because InAppHelper.getInstance keeps the listeners beyond this test.
    InAppHelper.getInstance().setInAppListener(appId, null)
    InAppHelper.getInstance().setSelfHandledListener2(appId, null)
  }

  @Test
  fun publicCallsReachTheStartedInstance() {
    val activity = startApp().get()
    // Removes any in-app the start showed, so the child count measures only the nudge.
    activity.findViewById<View>(20001)?.let { (it.parent as ViewGroup).removeView(it) }
    val helper = InAppHelper.getInstance()
    val appId = sdk.instanceInfo.instanceId
    val before = content(activity).childCount
    helper.showNudge2(app, InAppPosition.BOTTOM, null)
    assertEquals(before + 1, content(activity).childCount)
    // The page's own close ("moengageInternal".dismissMessage()) removes the nudge.
    val web = (content(activity).getChildAt(before) as ViewGroup).getChildAt(0) as WebView
    (shadowOf(web).getJavascriptInterface("moengageInternal") as InAppJsInterface).dismissMessage()
    assertEquals(before, content(activity).childCount)
    helper.setContexts(setOf("home"), appId)
    assertEquals(setOf("home"), InAppRegistry.getMetaHandler(sdk).contexts)
    val results = mutableListOf<SelfHandledData?>()
    helper.getSelfHandledInApp2(app, appId) { results.add(it) }
    // An unknown app id gets a null result instead of a campaign.
    helper.getSelfHandledInApp2(app, "unknown") { results.add(it) }
    // Both callbacks arrive through the main looper, so it is idled before reading the results.
    shadowOf(Looper.getMainLooper()).idle()
    assertEquals("s1", results[0]!!.campaignData.campaignId)
    assertNull(results[1])
    // Handing the self-handled campaign back raises its state count to 1.
    helper.handleSelfHandled(app, results[0]!!)
    assertEquals(1, handler().getCampaignById("s1")!!.state.count)
    // setContexts above is also recorded as a CONTEXT_SET event by the test in-app handler.
    assertTrue(InAppRegistry.getTestInAppHandler(sdk).events.any { it.name == "CONTEXT_SET" })
  }

  @Test
  fun syncRunsWhenIntervalPassedOrTestMetaChanged() {
    val manager = MetaSyncManager(SdkInstance(InstanceMeta("interval", "DATA_CENTER_1")))
    // With false as the fourth argument, a sync is due whatever the numbers. With true, 2000 makes
    // one due and 1900 does not, unless a test meta is passed.
    assertTrue(manager.isServerSyncRequired(1000, 1000, 900, false, null))
    assertTrue(manager.isServerSyncRequired(1000, 2000, 900, true, null))
    assertFalse(manager.isServerSyncRequired(1000, 1900, 900, true, null))
    val testMeta = TestInAppMeta("t1", JsonObject(emptyMap()), "1", 0)
    assertTrue(manager.isServerSyncRequired(1000, 1900, 900, true, testMeta))
    // Through the app: a synced instance syncs again only for a new test in-app, which brings it.
    startApp()
    val sync = InAppRegistry.getInAppController(app, sdk).metaSyncManager
    sync.syncMeta(app, SyncType.APP_OPEN, null, {}, {})
    // The start has already synced, so a second APP_OPEN sync right away must leave the last sync
    // time unchanged.
    val time = handler().getLastSyncTime()
    Thread.sleep(5)
    sync.syncMeta(app, SyncType.APP_OPEN, null, {}, {})
    assertEquals(time, handler().getLastSyncTime())
    // A stored test meta for t1 makes the next sync run again and bring t1.
    CoreInstanceManager.getRepository(app, sdk).keyValueStore.put("inapp_test_meta",
      """{"campaignId":"t1","moe_cid_attr":{},"test_inapp_version":"1","session_start_time":0}""")
    sync.syncMeta(app, SyncType.APP_OPEN, null, {}, {})
    assertNotNull(handler().getCampaignById("t1"))
  }
}
