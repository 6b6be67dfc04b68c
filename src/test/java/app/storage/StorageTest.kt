/*
 * Exercises the SDK's storage on the default instance after start-up: the key-value store, crash
 * data, feature usage, data points, the attribute cache and push tokens through the repository
 * that CoreInstanceManager gives back, plus copying tables into an encrypted database. Each step
 * asks for the repository again through store(), for the same app and SdkInstance. The last test
 * expects a disabled instance to throw SdkException instead of building a push campaign request.
 */
package app.storage

import android.os.Looper
import app.core.CoreInstanceManager
import app.core.SdkInstanceRegistry
import app.model.SdkInstance
import config.StorageEncryptionConfig
import config.StorageSecurityConfig
import data.StorageProvider
import database.QueryParams
import db.KeyValueStoreTable
import entity.CampaignEntity
import app.core.CoreRepository
import entity.AttributeCacheEntity
import entity.CrashDataEntity
import entity.DataPointEntity
import exception.SdkException
import java.time.Duration
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import storage.LocalCampaignRepository
import trigger.ModuleType

@RunWith(RobolectricTestRunner::class)
class StorageTest {
  private val app = RuntimeEnvironment.getApplication()
  /**
   * Set in start before each test; the main looper has to be idled first for the default instance
   * to be registered.
   */
  private lateinit var sdk: SdkInstance

  @Before
  fun start() {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    // The !! fails the setup if start-up registered no default instance.
    sdk = SdkInstanceRegistry.getDefaultInstance()!!
  }

  private fun store() = CoreInstanceManager.getRepository(app, sdk)

  @Test
  fun keyValuePutUpdatesTheExistingRow() {
    store().keyValueStore.put("kv_test", 1)
    val first = store().keyValueStore.get("kv_test")!!
    store().keyValueStore.put("kv_test", 2)
    val second = store().keyValueStore.get("kv_test")!!
    // Putting an existing key updates that row in place, so its id stays the same.
    assertEquals(first.id, second.id)
    // Values come back as strings: the Int 2 reads back as "2".
    assertEquals("2", second.value)
  }

  @Test
  fun crashStoreReturnsOldestFirst() {
    store().insertCrashData(CrashDataEntity(-1, "trace-late", 2000, "b"))
    // The early trace is inserted second, so a batch of one returning it shows reads are ordered
    // by time (1000 before 2000), not by insertion.
    store().insertCrashData(CrashDataEntity(-1, "trace-early", 1000, "a"))
    assertTrue(store().containsStackTrace("trace-late"))
    assertFalse(store().containsStackTrace("trace-none"))
    assertEquals("trace-early", store().getBatchData(1).single().trace)
    // insertAllCrashData returns how many rows it added, 2 here.
    assertEquals(2, store().insertAllCrashData(listOf(CrashDataEntity(-1, "trace-a", 3000, "c"), CrashDataEntity(-1, "trace-b", 4000, "d"))))
    assertTrue(store().hasUnsyncedCrashData())
    assertTrue(store().containsStackTrace("trace-b"))
    // clearCrashData reports true and leaves no unsynced crash data behind.
    assertTrue(store().clearCrashData())
    assertFalse(store().hasUnsyncedCrashData())
  }

  @Test
  fun featureUsageRoundTripsAndVersionDefaultsToMinusOne() {
    // With no version stored yet, getVersion gives -1.
    assertEquals(-1, store().getVersion())
    store().storeUsageInfo(mapOf("inapp" to "3"))
    assertEquals(mapOf("inapp" to "3"), store().getUsageInfo())
  }

  @Test
  fun migrationCopiesTablesToEncryptedDatabase() {
    // A key-value row and a campaign are first written to the plain database so there is something
    // to copy.
    store().keyValueStore.put("migrated_key", "secret")
    val path = CampaignEntity("c1", ModuleType.PUSH, JSONObject().put("primary", "Buy"), 1, 2, 3, null)
    LocalCampaignRepository(app, StorageProvider.getDataAccessor(app, sdk), sdk).saveCampaign(path)
    // Same instance info with encryption switched on, which makes the data accessor hand back a
    // separate encrypted adapter as the target.
    val encrypted = SdkInstance(sdk.instanceInfo, StorageSecurityConfig(StorageEncryptionConfig(true)))
    val target = StorageProvider.getDataAccessor(app, encrypted).dbAdapter
    DatabaseMigrationHelper(
      app, sdk, encrypted, StorageProvider.getDataAccessor(app, sdk).dbAdapter, target
    ).migrate()
    // Read through a KeyValueStore for the encrypted instance, the value comes back as the
    // plaintext.
    assertEquals("secret", KeyValueStore(app, target, encrypted).get("migrated_key")!!.value)
    target.query("KEY_VALUE_STORE", QueryParams(KeyValueStoreTable.columns(), null))!!.use {
      it.moveToFirst()
      // The third column of the first row, read raw without the store, must not equal the
      // plaintext, so the value sits encrypted on disk.
      assertNotEquals("secret", it.getString(2))
    }
    val paths = LocalCampaignRepository(app, StorageProvider.getDataAccessor(app, encrypted), encrypted)
    // The campaign saved before migration is found in the encrypted store with its JSON intact.
    assertEquals("Buy", paths.getCampaignPath2("c1", ModuleType.PUSH)!!.getString("primary"))
  }

  @Test
  fun localStoreReadsDataPointsOldestFirstAndAttributesByName() {
    val s = store()
    // Two points go in and the count comes back as a Long.
    assertEquals(2L, s.insertDataPoints(listOf(DataPointEntity(-1, 2000, "late"), DataPointEntity(-1, 1000, "early"))))
    // As with crash data, the oldest point (1000) comes first.
    assertEquals("early", s.getDataPointsBatch(1).single().details)
    s.clearDataPoints()
    assertTrue(s.getDataPointsBatch(10).isEmpty())
    s.storeAttribute(AttributeCacheEntity("plan", "free", 1, "string"))
    // updateAttribute replaces the cached entry with the same name, so plan now reads gold.
    s.updateAttribute(AttributeCacheEntity("plan", "gold", 2, "string"))
    assertEquals("gold", s.getAttribute("plan")!!.value)
    assertNull(s.getAttribute("none"))
    s.storeToken("fcm", "t1")
    // The stored token is visible through CoreRepository as a map from token type to token.
    assertEquals(mapOf("fcm" to "t1"), CoreRepository.getPushTokenData(app, sdk))
  }

  @Test(expected = SdkException::class)
  fun disabledInstanceBuildsNoCampaignRequest() {
    store().storeEnabledState(false)
    store().getPushCampaignData()
  }
}
