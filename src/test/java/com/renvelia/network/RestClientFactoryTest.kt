/*
 * Builds the fingerprint API client from the production environment's base URL and posts a submit
 * to a local risk server that rejects it. The server starts once per test instance. The @After
 * step closes it and clears the renvelia.baseUrl property, so a value set during the test cannot
 * leak into the next one.
 */
package com.renvelia.network

import com.renvelia.base.Environment
import com.renvelia.base.resolveBaseUrl
import com.renvelia.devicefingerprint.FingerprintApiService
import com.renvelia.devicefingerprint.models.EncryptedDeviceData
import com.renvelia.riskserver.RiskServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RestClientFactoryTest {
  private val server = RiskServer.start()

  @After
  fun stop() {
    server.close()
    System.clearProperty("renvelia.baseUrl")
  }

  @Test
  fun rejectedSubmitIsSentFourTimesToTheConfiguredServer() = runBlocking {
    val api = RestClientFactory.getClient(resolveBaseUrl(Environment.ENV_PRODUCTION))
        .create(FingerprintApiService::class.java)

    // The empty payload draws a 400. Four requests reaching the server means the rejected call was
    // sent once and then three more times.
    val reply = api.postDeviceData(EncryptedDeviceData("", "key", "iv"), emptyMap())

    assertEquals(400, reply.code())
    assertEquals(4, server.received.size)
  }
}
