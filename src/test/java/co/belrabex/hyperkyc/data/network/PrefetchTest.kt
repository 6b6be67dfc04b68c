/*
 * Tests the network prefetch code against a local WorkflowServer that serves JSON files from a
 * temp folder; its URL goes into the hyperkyc.workflowServer property as the test instance is
 * built. onMain runs suspend code on Dispatchers.Main and turns the main looper by hand until it
 * completes. The tests cover prefetching remote and UI config, fetching countries and the default
 * remote config, a failed workflow fetch clearing the session, and the off-screen WebView that
 * loads web core and starts its prefetch.
 */
package co.belrabex.hyperkyc.data.network

import android.os.Looper
import co.belrabex.hyperkyc.HyperKycSession
import co.belrabex.hyperkyc.core.hv.models.HSRemoteConfig
import co.belrabex.hypersnapsdk.HyperSnapSDK
import java.io.File
import java.nio.file.Files
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import workflowserver.WorkflowServer

@RunWith(RobolectricTestRunner::class)
class PrefetchTest {
  private val dir: File = Files.createTempDirectory("wf").toFile()
  /**
   * The property is set as soon as the server starts, before any test code reads it.
   */
  private val server = WorkflowServer(dir).start().also { System.setProperty("hyperkyc.workflowServer", it.url) }
  private val app = RuntimeEnvironment.getApplication()

  @After fun stop() = server.stop()

  /** Runs [block] on the main dispatcher, idling the main looper until it ends. */
  private fun <T> onMain(block: suspend CoroutineScope.() -> T): T {
    val result = GlobalScope.async(Dispatchers.Main, block = block)
    // Idling runs work posted to the main looper, and the short sleep lets background threads
    // finish and post back; the loop keeps going until the block completes.
    while (!result.isCompleted) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(5) }
    // getCompleted rethrows whatever the block threw.
    return result.getCompleted()
  }

  @Test
  fun prefetchKeepsRemoteConfigAndSetsUiConfig() {
    // The remote config is served for app id app and the UI config for workflow wf1.
    dir.resolve("remote_app.json").writeText("""{"webCoreVersion":"1.0","useWebCore":true}""")
    dir.resolve("wf1_ui.json").writeText("""{"backgroundImage":"https://img.test/bg.png"}""")
    NetworkRepo.isPrefetch = true
    onMain { prefetchInternalBody(app, "app", "wf1") }
    assertEquals("https://img.test/bg.png", HyperSnapSDK.getInstance().hyperSnapSDKConfig.uiConfig!!.backgroundImage)
    // The remote config is written under filesDir at hv/remote_config_app_wf1.json.
    assertTrue(File(app.filesDir, "hv/remote_config_app_wf1.json").readText().contains("\"webCoreVersion\":\"1.0\""))
  }

  @Test
  fun countriesAndDefaultConfigComeFromServer() {
    dir.resolve("countries.json").writeText("""[{"id":"in","name":"India"}]""")
    dir.resolve("remote_default.json").writeText("""{"remoteConfig":{"useWebCore":true}}""")
    val countries = onMain { fetchCountries(app.cacheDir, null) }
    assertEquals("India", countries!!.single().name)
    // The call gives back a function of a scope, which is called here with onMain's scope.
    val default = onMain { NetworkRepoFetchDefaultRemoteConfig(app.cacheDir, "")(this) }
    assertEquals(true, default.remoteConfig!!.useWebCore)
  }

  @Test
  fun failedWorkflowFetchClearsSession() {
    // The session is given a workflow first so that its clearing can be seen.
    HyperKycSession.instance.workflowConfig = "{}"
    val failure = onMain { runCatching { fetchWorkflowConfigBody("app", "missing", app.cacheDir, "") } }
    // No file exists for workflow missing, so the server answers 404 and the message carries it.
    assertEquals("fetchWorkflowConfig failed: HTTP 404", failure.exceptionOrNull()!!.message)
    assertNull(HyperKycSession.instance.workflowConfig)
  }

  @Test
  fun offScreenWebViewLoadsWebCoreAndStartsItsPrefetch() {
    val offScreen = OffScreenWebView.getInstance()
    offScreen.startWebCoreCaching(app, "app", "wf1", HSRemoteConfig(webCoreVersion = "1.0"))
    val webView = shadowOf(offScreen.webView!!)
    // The web core page is loaded as data with this base URL.
    assertEquals("https://android_asset/web_core", webView.lastLoadDataWithBaseURL.baseUrl)
    // The remote config is placed into the page as window.hyperKycRemoteConfig.
    assertTrue(webView.lastLoadDataWithBaseURL.data.contains("window.hyperKycRemoteConfig = {\"webCoreVersion\":\"1.0\""))
    // Robolectric's WebView loads no page, so the test calls onPageFinished itself to make the
    // prefetch script run.
    webView.webViewClient.onPageFinished(offScreen.webView, "https://android_asset/web_core")
    assertTrue(webView.lastEvaluatedJavascript.startsWith("HyperKYCModule.prefetch(\n    'app', \n    'wf1'"))
    offScreen.closeWebView()
    // The looper is idled so anything closeWebView posted has run before webView is checked.
    shadowOf(Looper.getMainLooper()).idle()
    assertNull(offScreen.webView)
  }
}
