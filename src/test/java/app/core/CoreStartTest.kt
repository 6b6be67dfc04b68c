package app.core

import analytics.EventProperties
import android.content.Intent
import android.os.Looper
import androidx.startup.InitializationProvider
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
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import task.Task

@RunWith(RobolectricTestRunner::class)
class CoreStartTest {
  private val app = RuntimeEnvironment.getApplication()
  private lateinit var sdk: SdkInstance
  private lateinit var controller: CoreController

  private var server: EngagementServer? = null

  private fun serve(appId: String) {
    val file = File.createTempFile("engagement", ".json").apply { deleteOnExit() }
    file.writeText("""{"appId":"$appId","config":{"sync_interval":60}}""")
    server = EngagementServer(file).start()
    System.setProperty(ApiManager.SERVER_PROPERTY, server!!.url)
  }

  @After
  fun stop() { server?.stop() }

  @Before
  fun start() {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    sdk = SdkInstanceRegistry.getDefaultInstance()!!
    controller = CoreInstanceManager.getController(sdk)
  }

  private fun drain() {
    sdk.getTaskHandler().submit(Task("drain", isAsyncTask = false) {}).get()
    shadowOf(Looper.getMainLooper()).idle()
    sdk.getTaskHandler().submit(Task("drain", isAsyncTask = false) {}).get()
  }

  private fun waitFor(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 5000
    while (!condition() && System.currentTimeMillis() < end) Thread.sleep(10)
  }

  private fun points(like: String): Int =
    StorageProvider.getDataAccessor(app, sdk).dbAdapter.query(
      "DATAPOINTS", QueryParams(DataPointsTable.columns(), WhereClause("details LIKE ?", arrayOf("%$like%")))
    )!!.use { it.count }

  private fun store() = CoreInstanceManager.getRepository(app, sdk)

  @Test
  fun appStartRegistersInstanceAndTracksAppOpen() {
    serve("YOUR_MOENGAGE_APP_ID")
    store().setLastConfigSyncTime(0)
    assertEquals("YOUR_MOENGAGE_APP_ID", sdk.instanceInfo.instanceId)
    // The host's part: Android creates the manifest's providers (androidx.startup) before the app.
    Robolectric.setupContentProvider(InitializationProvider::class.java, "com.bramenia.androidx-startup")
    val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
    val activity = Robolectric.buildActivity(MainActivity::class.java, Intent(launch)).setup()
    drain()
    assertEquals("foreground", store().keyValueStore.get("app_state")?.value)
    activity.pause().stop()
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    drain()
    assertEquals("background", store().keyValueStore.get("app_state")?.value)
    waitFor { store().getLastConfigSyncTime() > 0 }
    assertTrue(store().keyValueStore.get("remote_config")!!.value.contains("\"sync_interval\":60"))
  }

  @Test
  fun configSyncRefusedByTheServerRecordsNothing() {
    serve("another-app")
    store().setLastConfigSyncTime(1)
    config.ConfigSyncer().syncConfig(app, sdk)
    assertEquals(1, store().getLastConfigSyncTime())
  }

  @Test
  fun trackEventStoresDataPoint() {
    controller.trackEvent(app, "Purchase_1", EventProperties().addAttribute("amount", 5))
    drain()
    assertEquals(1, points("Purchase_1"))
  }

  @Test
  fun unchangedAttributeIsNotSentAgain() {
    repeat(2) { controller.setUserAttribute(app, Attribute("plan_1", "gold")) }
    controller.setUserAttribute(app, Attribute("plan_1", "silver"))
    drain()
    assertEquals(2, points("plan_1"))
  }

  @Test
  fun blockedUniqueIdIsRejectedAndAliasReplacesId() {
    controller.setUniqueId(app, Attribute("", "null"))
    drain()
    assertNull(store().getUniqueId())
    controller.setUniqueId(app, Attribute("", "u-1"))
    controller.setAlias(app, Attribute("", "u-2"))
    drain()
    assertEquals("u-2", store().getUniqueId())
  }

  @Test
  fun logoutAndDeleteUserClearUserData() {
    controller.setUniqueId(app, Attribute("", "u-3"))
    controller.logoutUser(app, isForced = false)
    drain()
    assertNull(store().getUniqueId())
    assertEquals(1, points("MOE_LOGOUT"))
    val deleted = AtomicBoolean()
    controller.deleteUser(app) { deleted.set(it) }
    waitFor { deleted.get() }
    assertTrue(deleted.get())
    assertEquals(0, points("MOE_LOGOUT"))
  }

  @Test
  fun configSyncWaitsForTheDelay() {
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
    tracker.onStart(Source("ad", null, null), 2000)
    assertEquals(first.sessionId, tracker.userSession!!.sessionId)
    assertEquals("ad", tracker.userSession!!.source!!.source)
    tracker.onStart(Source("mail", null, null), 10_000)
    val second = tracker.userSession!!
    assertNotEquals(first.sessionId, second.sessionId)
    tracker.onAppBackground(20_000)
    tracker.onStart(Source("mail", null, null), 20_000 + SessionTracker.INACTIVITY_MILLIS)
    assertEquals(second.sessionId, tracker.userSession!!.sessionId)
    tracker.onStart(Source("mail", null, null), 20_001 + 2 * SessionTracker.INACTIVITY_MILLIS)
    assertNotEquals(second.sessionId, tracker.userSession!!.sessionId)
  }
}
