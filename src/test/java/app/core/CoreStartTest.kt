/*
 * Robolectric tests of the core instance as the app starts it: config sync, tracked data sent on
 * app close, sessions, and the controller's user calls. Each test that needs a network gets a
 * local EngagementServer loaded from a temporary JSON file, and its URL reaches ApiManager through
 * a system property. Before asserting, work queued on the instance's serial task handler is
 * awaited with drain, and work outside that handler is polled with waitFor. After every test, stop
 * closes any launched activity and stops the server.
 */
package app.core

import analytics.EventProperties
import android.os.Looper
import app.model.SdkInstance
import com.bramenia.MainActivity
import data.StorageProvider
import database.QueryParams
import database.WhereClause
import engagementserver.EngagementServer
import java.io.File
import network.ApiManager
import org.junit.After
import db.DataPointsTable
import java.time.Duration
import lifecycle.SessionTracker
import session.Source
import java.util.concurrent.atomic.AtomicBoolean
import model.Attribute
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import task.Task

@RunWith(RobolectricTestRunner::class)
class CoreStartTest {
  private val app = RuntimeEnvironment.getApplication()
  /** Read after the init that MainApplication posts; a test that launches first starts as the app does. */
  private val sdk: SdkInstance by lazy {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    SdkInstanceRegistry.getDefaultInstance()!!
  }
  private val controller by lazy { CoreInstanceManager.getController(sdk) }

  private var server: EngagementServer? = null

  private fun serve(appId: String) {
    val file = File.createTempFile("engagement", ".json").apply { deleteOnExit() }
    // A 60-unit sync interval and a 60,000 ms crash expiry, which the first test reads back from
    // the stored config and from remoteConfig.
    file.writeText("""{"appId":"$appId","config":{"sync_interval":60,"data_retention":{"synced_crash_expiry":60000}}}""")
    server = EngagementServer(file).start()
    System.setProperty(ApiManager.SERVER_PROPERTY, server!!.url)
  }

  private var started: ActivityController<MainActivity>? = null

  private fun launch() = startApp(app).also { started = it }

  private fun close() {
    started?.let { closeApp(it) }
    started = null
  }

  @After
  fun stop() {
    close()
    server?.stop()
  }

  private fun drain() {
    // An empty serial task ends only after every task queued before it. Idling the main looper
    // then runs posted work that may queue more tasks, so a second empty task waits for those too.
    sdk.getTaskHandler().submit(Task("drain", isAsyncTask = false) {}).get()
    shadowOf(Looper.getMainLooper()).idle()
    sdk.getTaskHandler().submit(Task("drain", isAsyncTask = false) {}).get()
  }

  private fun waitFor(condition: () -> Boolean) {
    // Polls every 10 ms for up to 5 s and returns quietly on timeout; the assertion after it
    // reports the failure.
    val end = System.currentTimeMillis() + 5000
    while (!condition() && System.currentTimeMillis() < end) Thread.sleep(10)
  }

  /**
   * Counts DATAPOINTS rows whose details JSON contains the text, such as an event or attribute
   * name.
   */
  private fun points(like: String): Int =
    StorageProvider.getDataAccessor(app, sdk).dbAdapter.query(
      "DATAPOINTS", QueryParams(DataPointsTable.columns(), WhereClause("details LIKE ?", arrayOf("%$like%")))
    )!!.use { it.count }

  private fun store() = CoreInstanceManager.getRepository(app, sdk)

  @Test
  fun appStartRegistersInstanceSyncsAndAppliesConfig() {
    serve("YOUR_MOENGAGE_APP_ID")
    // A zero start lets the wait below recognise the start's own sync by a time above zero.
    store().setLastConfigSyncTime(0)
    assertEquals("YOUR_MOENGAGE_APP_ID", sdk.instanceInfo.instanceId)
    launch()
    drain()
    // The app state is written as foreground on launch and as background after close.
    assertEquals("foreground", store().keyValueStore.get("app_state")?.value)
    close()
    drain()
    assertEquals("background", store().keyValueStore.get("app_state")?.value)
    // The config sync does not run on the serial handler, so drain cannot wait for it and the test
    // polls instead.
    waitFor { store().getLastConfigSyncTime() > 0 }
    assertTrue(store().keyValueStore.get("remote_config")!!.value.contains("\"sync_interval\":60"))
    assertEquals(60_000L, sdk.remoteConfig.dataRetention.syncedCrashExpiry)
  }

  @Test
  fun appCloseSendsTrackedDataInBatchesAndKeepsRefusedOnes() {
    serve("YOUR_MOENGAGE_APP_ID")
    launch()
    controller.trackEvent(app, "Purchase_2", EventProperties().addAttribute("amount", 5))
    close()
    drain()
    // After close, the server has the event, its data point row is gone and no batch is left.
    assertTrue(server!!.reports.any { it.toString().contains("Purchase_2") })
    assertEquals(0, points("Purchase_2"))
    assertEquals(0, store().getBatches(10).size)
    // A server that refuses the batch: it stays, with its retry count.
    server!!.stop()
    serve("another-app")
    controller.trackEvent(app, "Purchase_3", EventProperties())
    drain()
    // Syncs directly instead of through another app close.
    reports.ReportsSyncer().syncData(app, sdk)
    assertEquals(0, points("Purchase_3"))
    // The refused batch stays with a retry count of 1, while its data point has already left the
    // table.
    assertEquals(1, store().getBatches(10).single().retryCount)
    // Cleared so that no refused batch is left in the store.
    store().clearBatches()
  }

  /** Its own sandbox (instrumentedPackages): a new process, whose posted init comes after its first activity. */
  @Test
  @Config(instrumentedPackages = ["lifecycle"])
  fun sessionIsStoredAndReadBackAtTheNextStart() {
    val activity = launch()
    // Launch has already stored a session, and its id is also the user session id.
    val stored = store().getSession()!!
    assertEquals(stored.sessionId, store().getUserSessionId())
    close()
    drain()
    // The next start's tracker reads the session back and keeps it within the inactivity period.
    val next = SessionTracker(sdk).apply { onActivityStart(activity.get()) }
    assertEquals(stored.sessionId, next.userSession!!.sessionId)
  }

  @Test
  fun configSyncRefusedByTheServerRecordsNothing() {
    serve("another-app")
    // A sync time of 1 must stay 1 when the server refuses the config.
    store().setLastConfigSyncTime(1)
    config.ConfigSyncer().syncConfig(app, sdk)
    assertEquals(1, store().getLastConfigSyncTime())
  }

  @Test
  fun trackEventStoresDataPoint() {
    // No launch here: the lazy sdk idles the main looper, so the posted init has made the
    // instance.
    controller.trackEvent(app, "Purchase_1", EventProperties().addAttribute("amount", 5))
    drain()
    assertEquals(1, points("Purchase_1"))
  }

  @Test
  fun unchangedAttributeIsNotSentAgain() {
    // Two identical values and then a new one: the repeat adds no point, so the count is 2, not 3.
    repeat(2) { controller.setUserAttribute(app, Attribute("plan_1", "gold")) }
    controller.setUserAttribute(app, Attribute("plan_1", "silver"))
    drain()
    assertEquals(2, points("plan_1"))
  }

  @Test
  fun blockedUniqueIdIsRejectedAndAliasReplacesId() {
    // Only the value counts, because setUniqueId stores the attribute under UNIQUE_ID itself.
    controller.setUniqueId(app, Attribute("", "null"))
    drain()
    assertNull(store().getUniqueId())
    controller.setUniqueId(app, Attribute("", "u-1"))
    // With an id already present, the alias replaces it and overwrites the cached attribute.
    controller.setAlias(app, Attribute("", "u-2"))
    drain()
    assertEquals("u-2", store().getUniqueId())
    assertEquals("u-2", store().getAttribute("USER_ATTRIBUTE_UNIQUE_ID")!!.value)
  }

  @Test
  fun logoutAndDeleteUserClearUserData() {
    controller.setUniqueId(app, Attribute("", "u-3"))
    controller.logoutUser(app, isForced = false)
    drain()
    assertNull(store().getUniqueId())
    // Logout leaves exactly one MOE_LOGOUT data point behind.
    assertEquals(1, points("MOE_LOGOUT"))
    val deleted = AtomicBoolean()
    // The result arrives through the listener off the serial queue, so the test polls for it.
    controller.deleteUser(app) { deleted.set(it) }
    waitFor { deleted.get() }
    assertTrue(deleted.get())
    // Deleting the user also removes the logout point.
    assertEquals(0, points("MOE_LOGOUT"))
  }

  @Test
  fun configSyncWaitsForTheDelay() {
    // A sync recorded just now makes the next one not due, so 5 ms later the stored time must be
    // unchanged.
    store().setLastConfigSyncTime(System.currentTimeMillis())
    val before = store().getLastConfigSyncTime()
    Thread.sleep(5)
    controller.syncConfig(app)
    drain()
    assertEquals(before, store().getLastConfigSyncTime())
  }

  @Test
  fun sessionFollowsSourceAndInactivityRules() {
    val tracker = SessionTracker(sdk)
    tracker.onStart(null, 0)
    val first = tracker.userSession!!
    // A source that arrives 2000 ms later joins the sourceless session instead of starting a new
    // one.
    tracker.onStart(Source("ad", null, null), 2000)
    assertEquals(first.sessionId, tracker.userSession!!.sessionId)
    assertEquals("ad", tracker.userSession!!.source!!.source)
    // A different source starts a new session.
    tracker.onStart(Source("mail", null, null), 10_000)
    val second = tracker.userSession!!
    assertNotEquals(first.sessionId, second.sessionId)
    tracker.onAppBackground(20_000)
    // Starting exactly INACTIVITY_MILLIS after going to background still keeps the session.
    tracker.onStart(Source("mail", null, null), 20_000 + SessionTracker.INACTIVITY_MILLIS)
    assertEquals(second.sessionId, tracker.userSession!!.sessionId)
    // Starting more than twice INACTIVITY_MILLIS after the background starts a new session.
    tracker.onStart(Source("mail", null, null), 20_001 + 2 * SessionTracker.INACTIVITY_MILLIS)
    assertNotEquals(second.sessionId, tracker.userSession!!.sessionId)
  }
}
