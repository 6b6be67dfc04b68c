/*
 * Sends requests through RequestSender to a local EngagementServer that serves a temporary JSON
 * campaign file, and checks that the answers reflect that file. Each sender is built from the
 * default SDK instance after the main looper has idled for 100 ms. The server address is passed
 * through the system property that ApiManager names. With that property cleared, a sync request
 * gives a failed response with error code -1.
 */
package network

import android.os.Looper
import app.core.SdkInstanceRegistry
import engagementserver.EngagementServer
import java.io.File
import java.time.Duration
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import requests.CampaignRequest
import requests.InAppMetaRequest
import requests.TriggerRequest
import utils.getAuthorizationHandler

@RunWith(RobolectricTestRunner::class)
class RequestSenderTest {
  /**
   * The file is written before the server starts because Kotlin runs property initialisers in
   * declaration order, and the server's initialiser follows this one.
   */
  private val file = File.createTempFile("engagement", ".json").apply {
    deleteOnExit()
    writeText("""{"appId":"YOUR_MOENGAGE_APP_ID","campaigns":[{"id":"c1","trigger":"Purchase","payload":{"html":"<p/>"}},
      {"id":"t1","test":true},{"id":"old","trigger":"Purchase","expiry":1}]}""")
  }
  private val server = EngagementServer(file).start()

  @After
  fun stop() = server.stop()

  private fun sender(): RequestSender {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    val sdk = SdkInstanceRegistry.getDefaultInstance()!!
    return RequestSender(sdk, ApiManager(sdk, RuntimeEnvironment.getApplication().getAuthorizationHandler(sdk)))
  }

  @Test
  fun serverAnswersFromWhatItIsSent() {
    System.setProperty(ApiManager.SERVER_PROPERTY, server.url)
    val sender = sender()
    val meta = sender.postInAppMetaRequest(InAppMetaRequest("p", "1", JsonObject(emptyMap()), JsonObject(emptyMap()),
      JsonObject(mapOf("test_cid" to JsonPrimitive("t1")))))
    // The test campaign "t1" comes back when named by test_cid, and "old", whose expiry is 1, is
    // left out.
    assertTrue(meta.body!!.contains("\"t1\"") && !meta.body!!.contains("\"old\""))
    assertTrue(sender.postTriggerRequest(TriggerRequest("Purchase", JsonObject(emptyMap()))).body!!.contains("\"c1\""))
    assertTrue(sender.fetchCampaignRequest(CampaignRequest("c1")).body!!.contains("<p/>"))
    // An unknown campaign id gives error code 404.
    assertEquals(404, sender.fetchCampaignRequest(CampaignRequest("none")).errorCode)
  }

  @Test
  fun noServerSetIsAFailureResponse() {
    System.clearProperty(ApiManager.SERVER_PROPERTY)
    val response = sender().postSyncRequest(requests.SyncRequest("p", "1", 0))
    assertFalse(response.isSuccess)
    assertEquals(-1, response.errorCode)
  }
}
