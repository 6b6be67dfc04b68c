/*
 * Tests the ExpoWellaVio module through Expo's module proxy, the route the JS side takes. One test
 * saves a password in the running app and reads it back; the other walks the error codes, from
 * no_activity before any activity exists, through failing passkey and prepare calls, to
 * module_not_initialized after destroy.
 */
package app.wellavio

import android.content.Intent
import com.bramenia.MainActivity
import com.bramenia.MainApplication
import expo.modules.adapters.react.NativeModulesProxy
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class WellaVioModuleTest {
  private val app = RuntimeEnvironment.getApplication() as MainApplication

  /**
   * The proxy is looked up again on every call rather than once.
   */
  private fun expo() =
      app.a().getReactInstanceManager().currentReactContext.getNativeModule("NativeUnimoduleProxy") as NativeModulesProxy

  /**
   * Every answer is read as a map: success with data, or an error code under code.
   */
  private fun call(name: String, vararg args: Any?) = expo().callMethod("ExpoWellaVio", name, args.toList()) as Map<*, *>?

  private fun startApp() {
    Robolectric.buildActivity(MainActivity::class.java, Intent(app.packageManager.getLaunchIntentForPackage(app.packageName))).setup()
  }

  @Test
  fun savedPasswordComesBackFromRunningApp() {
    startApp()
    call("initialize")
    assertEquals(true, call("savePassword", "user@example.com", "secret")!!["success"])
    val result = call("getCredentials", mapOf("types" to listOf("password")))!!
    // The whole map is compared, so any extra key in the answer fails the test.
    assertEquals(mapOf("success" to true, "type" to "password", "username" to "user@example.com", "password" to "secret"), result)
  }

  @Test
  fun errorCodes() {
    call("initialize")
    // initialize has run but no activity is started yet, so saving answers no_activity.
    assertEquals("no_activity", call("savePassword", "user", "secret")!!["code"])
    startApp()
    // An empty JSON request has none of the passkey fields and ends as exception.
    assertEquals("exception", call("createPasskey", "{}")!!["code"])
    assertEquals("no_credentials", call("getCredentials", mapOf("types" to listOf("passkey"), "requestJson" to """{"challenge":"AAAA","rpId":"nowhere.example"}"""))!!["code"])
    assertEquals("unexpected", call("prepareGetCredentials", null)!!["code"])
    call("destroy")
    // After destroy every call answers module_not_initialized, even one that needs no activity.
    assertEquals("module_not_initialized", call("signout")!!["code"])
    assertEquals("module_not_initialized", call("savePassword", "user", "secret")!!["code"])
  }
}
