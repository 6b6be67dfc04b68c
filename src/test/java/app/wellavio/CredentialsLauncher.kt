/*
 * Runs as a JUnit test or as a plain program through main, driving the app's credential module
 * from the JVM and printing every answer. main runs the class with JUnitCore, prints each
 * failure's trace and exits with 0 only when everything passed. The test starts MainActivity,
 * reaches Expo's module proxy through the current React context and makes a fixed series of calls,
 * including calls after signout and after destroy, so the printed log shows both success and error
 * maps.
 */
package app.wellavio

import android.content.Intent
import com.bramenia.MainActivity
import com.facebook.react.z_2
import expo.modules.adapters.react.NativeModulesProxy
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import kotlin.system.exitProcess

/**
 * JS's part only: starts the app, then calls each "ExpoWellaVio" function by name through Expo's
 * module proxy, as `requireNativeModule('ExpoWellaVio')` does, and prints each result map.
 */
@RunWith(RobolectricTestRunner::class)
class CredentialsLauncher {

  @Test
  fun start() {
    val app = RuntimeEnvironment.getApplication()
    // setup drives the activity through create, start and resume; the next line reads the current
    // React context and depends on it existing by then.
    Robolectric.buildActivity(MainActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup()
    val expo = (app as z_2).a().getReactInstanceManager().currentReactContext
        .getNativeModule("NativeUnimoduleProxy") as NativeModulesProxy
    // The varargs are handed on as a list, so a lone null argument becomes a one-element list
    // holding null.
    fun call(name: String, vararg args: Any?) = println("$name -> ${expo.callMethod("ExpoWellaVio", name, args.toList())}")
    println("constants -> ${expo.getConstants("ExpoWellaVio")}")
    call("initialize")
    call("prepareGetCredentials", null)
    call("savePassword", "alice@example.com", "alice-secret")
    call("savePassword", "bob@example.com", "bob-secret")
    call("getCredentials", mapOf("types" to listOf("password")))
    call("createPasskey", PASSKEY_REQUEST)
    call("getCredentials", mapOf("types" to listOf("passkey"), "requestJson" to PASSKEY_GET_REQUEST))
    call("getCredentials", mapOf("types" to listOf("google"), "clientId" to "client-id.apps.googleusercontent.com"))
    call("signout")
    // The same Google request is made again after signout so both answers can be compared.
    call("getCredentials", mapOf("types" to listOf("google"), "clientId" to "client-id.apps.googleusercontent.com"))
    // An empty password is sent to record how the module answers it.
    call("savePassword", "carol@example.com", "")
    call("destroy")
    // signout after destroy shows the answer of a module that is no longer initialised.
    call("signout")
  }

  companion object {
    /**
     * A passkey creation request with a challenge, a relying party, a user and one accepted
     * public-key algorithm.
     */
    const val PASSKEY_REQUEST =
        """{"challenge":"AAAA","rp":{"id":"example.com","name":"Example"},"user":{"id":"dQ","name":"dana@example.com","displayName":"Dana"},"pubKeyCredParams":[{"type":"public-key","alg":-7}]}"""
    /**
     * The matching sign-in request for the same relying party id.
     */
    const val PASSKEY_GET_REQUEST = """{"challenge":"BBBB","rpId":"example.com"}"""

    /**
     * JvmStatic makes main a real static method, so the class can be started directly from the
     * command line.
     */
    @JvmStatic
    fun main(args: Array<String>) {
      val result = JUnitCore.runClasses(CredentialsLauncher::class.java)
      result.failures.forEach { println(it.trace) }
      exitProcess(if (result.wasSuccessful()) 0 else 1)
    }
  }
}
