/*
 * Saves two path records for the same in-app campaign through TriggerEvaluatorRepository, which is
 * backed by the local campaign repository of the default SDK instance, and reads them back. Only
 * one record returns, and it holds the second save's expiry time and last primary event. The push
 * module has no records.
 */
package trigger

import android.os.Looper
import app.core.SdkInstanceRegistry
import data.StorageProvider
import java.time.Duration
import model.CampaignPathInfo
import model.EnrichedEvent
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import storage.LocalCampaignRepository
import trigger.repository.TriggerEvaluatorRepository

@RunWith(RobolectricTestRunner::class)
class TriggerPathsTest {
  @Test
  fun pathsOfTheRunningInstanceAreSavedOncePerCampaignAndReadBack() {
    val app = RuntimeEnvironment.getApplication()
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    val sdk = SdkInstanceRegistry.getDefaultInstance()!!
    val repo = TriggerEvaluatorRepository(sdk, LocalCampaignRepository(app, StorageProvider.getDataAccessor(app, sdk), sdk))
    val path = JSONObject().put("primary", "Purchase")
    repo.saveCampaignForModule(CampaignPathInfo(ModuleType.IN_APP, "c1", 10L, path, 1L, 5L, null))
    // The second save for "c1" carries expiry 20 and an enriched event, and the read below expects
    // it to have replaced the first.
    repo.saveCampaignForModule(
      CampaignPathInfo(ModuleType.IN_APP, "c1", 20L, path, 2L, 5L, EnrichedEvent("Purchase", JSONObject().put("amount", 5)))
    )

    val saved = repo.getActiveCampaignsPathInfo(ModuleType.IN_APP).single()
    assertEquals(20L, saved.campaignExpiryTime)
    assertEquals("Purchase", saved.campaignPath.getString("primary"))
    assertEquals(5, saved.lastPrimaryEvent!!.attributes.getInt("amount"))
    assertEquals(emptyList<CampaignPathInfo>(), repo.getActiveCampaignsPathInfo(ModuleType.PUSH))
  }
}
