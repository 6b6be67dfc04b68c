/*
 * Checks SDK initialisation and its analytics gate against a local HTTP server on a free loopback
 * port. The /config/ context answers any app id. It sets shouldLogAnalytics true only when the
 * path ends in /on and points analyticsUrl back at the same server's /events context, which queues
 * each posted JSON body. Each test prefetches the remote config for its app id before calling
 * init. It then reads posted events from the queue while idling the main looper.
 */
package co.belrabex.hypersnapsdk

import android.os.Looper
import co.belrabex.hypersnapsdk.HyperSnapSDK.HyperSnapRegion
import co.belrabex.hypersnapsdk.helpers.SDKInternalConfig
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HyperSnapSDKTest {
    /**
     * A blocking, thread-safe queue, because the HTTP server's handler threads add to it while the
     * test thread polls.
     */
    private val events = LinkedBlockingQueue<JSONObject>()
    // Stand-in for the SDK's servers: remote configs by app id, and the analytics service.
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/config/") { ex ->
            val on = ex.requestURI.path.endsWith("/on")
            // address.port is the port actually bound from port 0. For app id on the body reads
            // shouldLogAnalytics true with an analyticsUrl at this server's /events.
            val body = """{"shouldLogAnalytics":$on,"analyticsUrl":"http://127.0.0.1:${address.port}/events"}""".toByteArray()
            ex.sendResponseHeaders(200, body.size.toLong()); ex.responseBody.use { it.write(body) }
        }
        createContext("/events") { ex ->
            events += JSONObject(ex.requestBody.readBytes().decodeToString()); ex.sendResponseHeaders(200, -1); ex.close()
        }
        start()
    }
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Points config requests at the local server before each test prefetches.
     */
    @Before fun setUp() { System.setProperty("hypersnap.config.url", "http://127.0.0.1:${server.address.port}/config") }
    /**
     * stop(0) shuts the server down without waiting for open exchanges.
     */
    @After fun tearDown() { server.stop(0) }

    private fun nextEvent(): JSONObject? {
        // Polls for up to 50 rounds, each idling the main looper and then waiting 100 ms, about 5
        // s in all. A null result means no event arrived in that time.
        repeat(50) { shadowOf(Looper.getMainLooper()).idle(); events.poll(100, TimeUnit.MILLISECONDS)?.let { return it } }
        return null
    }

    @Test
    fun initWithoutCredentialFailsAndIsReportedThenInitWithKeySucceeds() {
        // get() blocks until the prefetch completes, so the init calls below run with the fetched
        // config already present.
        HyperSnapSDK.prefetchConfigs(app, listOf("on"), 3600).get()

        // An empty credential is rejected with error code 11 and still produces an init-error
        // event for the region.
        val error = HyperSnapSDK.init(app, "on", "", null, HyperSnapRegion.INDIA, null)
        assertEquals(11, error!!.errorCode)
        assertFalse(HyperSnapSDK.isInitialised())
        val event = nextEvent()!!
        assertEquals("HyperSnapSDK Init Error", event.getJSONObject("event").getString("name"))
        assertEquals("INDIA", event.getJSONObject("sdk").getString("region"))

        assertNull(HyperSnapSDK.init(app, "on", "key", null, HyperSnapRegion.INDIA, null))
        assertTrue(HyperSnapSDK.isInitialised())
        assertEquals("key", HyperSnapSDK.getInstance().hyperSnapSDKConfig.appKey)
    }

    @Test
    fun eventsAreNotPostedWhenAnalyticsAreOffForTheUser() {
        HyperSnapSDK.prefetchConfigs(app, listOf("off"), 3600).get()
        assertFalse(SDKInternalConfig.getInstance().isShouldLogAnalyticsForThisUser)
        HyperSnapSDK.init(app, "off", null, null, HyperSnapRegion.INDIA, null)
        // With shouldLogAnalytics false, even a failing init with a null key posts nothing within
        // the whole 5-second polling window.
        assertNull(nextEvent())
    }
}
