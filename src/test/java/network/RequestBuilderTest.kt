/*
 * Checks the request builder's validation: a POST keeps its JSON body, a GET given a body is
 * rejected at build, and an enabled encryption key whose last argument is empty fails with
 * InvalidKeyException.
 */
package network

import android.net.Uri
import exceptions.InvalidRequestException
import java.security.InvalidKeyException
import models.EncryptionKey
import network.rest.RequestBuilder
import network.rest.RequestType
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RequestBuilderTest {
  private val uri = Uri.parse("http://127.0.0.1/v1/sync")

  @Test
  fun getCarriesNoBodyAndAnEnabledKeyNeedsAVersion() {
    val post = RequestBuilder(uri, RequestType.POST).setBodyJson(JSONObject().put("a", 1)).build()
    // toString on the stored value gives "1".
    assertEquals("1", post.body!!["a"].toString())
    assertThrows(InvalidRequestException::class.java) { RequestBuilder(uri, RequestType.GET).setBodyJson(JSONObject()).build() }
    assertThrows(InvalidKeyException::class.java) {
      RequestBuilder(uri, RequestType.POST).setEncryptionKey(EncryptionKey(true, "k", "")).build()
    }
  }
}
