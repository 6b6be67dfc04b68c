/*
 * Bridges JavaScript calls to the AndroidX Credential Manager for reading saved passwords,
 * passkeys and Google ID tokens, saving passwords, registering passkeys and clearing sign-in
 * state. One CredentialManager field is shared by every call: initialize creates it, destroy drops
 * it, and the other functions reach it through requireCredentialManager, so initialize must run
 * first. Each async function wraps a suspend call in runBlocking, catches errors and returns a map
 * with a success flag plus either data or a code and message. Retrieved credentials are turned
 * into maps by credentialResultToMap, and passkey creation errors by credentialErrorToMap.
 */
package app.wellavio

import android.app.Activity
import android.util.Log

import androidx.credentials.ClearCredentialStateRequest
import androidx.credentials.CreatePasswordRequest
import androidx.credentials.CredentialManager
import androidx.credentials.CustomCredential
import androidx.credentials.GetCredentialRequest
import androidx.credentials.GetCredentialResponse
import androidx.credentials.GetPasswordOption
import androidx.credentials.GetPublicKeyCredentialOption
import androidx.credentials.PasswordCredential
import androidx.credentials.PublicKeyCredential
import androidx.credentials.exceptions.CreateCredentialCancellationException
import androidx.credentials.exceptions.CreateCredentialCustomException
import androidx.credentials.exceptions.CreateCredentialException
import androidx.credentials.exceptions.CreateCredentialInterruptedException
import androidx.credentials.exceptions.CreateCredentialProviderConfigurationException
import androidx.credentials.exceptions.GetCredentialException

import com.google.android.libraries.identity.googleid.GetGoogleIdOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import com.google.android.libraries.identity.googleid.GoogleIdTokenParsingException

import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition

import kotlinx.coroutines.runBlocking

/**
 * WellaVioModule - Android bridge module for native Credential Manager API.
 *
 * Provides password, passkey and Google ID token credential management.
 */
class WellaVioModule : Module() {

    /**
     * CredentialManager instance from AndroidX Credentials library.
     * Initialized lazily via initialize() function.
     */
    private var credentialManager: CredentialManager? = null

    /**
     * Defines the Expo module structure and all exported functions.
     */
    override fun definition() = ModuleDefinition {
        // JavaScript looks the module up under this name, so changing it breaks every caller on
        // the JS side.
        Name("ExpoWellaVio")

        // Export constants for error codes, credential types, and status values
        Constants {
            // These are static values read once by JavaScript. savePassword and createPasskey also
            // return codes not listed here, namely cancelled, interrupted, provider_config_error,
            // unknown_error and exception, so JS code matching only on ERROR_CODES will not
            // recognise those.
            mapOf(
                "ERROR_CODES" to mapOf(
                    "SIGN_IN_CANCELLED" to "sign_in_cancelled",
                    "AUTH_FAILED" to "auth_failed",
                    "NO_CREDENTIALS" to "no_credentials",
                    "SAVE_FAILED" to "save_failed",
                    "UNEXPECTED" to "unexpected",
                    "GOOGLEID_PARSE_ERROR" to "googleid_parse_error",
                    "CUSTOM" to "custom",
                    "UNKNOWN" to "unknown",
                    "NO_ACTIVITY" to "no_activity",
                    "MODULE_NOT_INITIALIZED" to "module_not_initialized"
                ),
                "CREDENTIAL_TYPES" to mapOf(
                    "PASSWORD" to "password",
                    "PASSKEY" to "passkey",
                    "GOOGLE" to "google"
                ),
                "STATUS" to mapOf(
                    "SUCCESS" to true,
                    "FAILED" to false
                )
            )
        }

        // Initialize CredentialManager with application context
        Function("initialize") {
            // A repeated initialize keeps the existing manager instead of creating a new one, so
            // calling it twice is harmless.
            if (credentialManager == null) {
                // The throw here is not caught inside this function, so a missing React context
                // reaches JavaScript as a thrown error, unlike the async functions below.
                val context = getReactContext() ?: throw IllegalStateException("React context not available")
                // The manager is built from the React context and not an Activity; each call that
                // shows UI passes the Activity separately.
                credentialManager = CredentialManager.create(context)
            }
        }

        // Clean up resources
        Function("destroy") {
            // After this, every function that goes through requireCredentialManager reports
            // module_not_initialized until initialize is called again.
            credentialManager = null
        }

        // -----------------------------------------------------------------------
        // prepareGetCredentials
        // -----------------------------------------------------------------------
        // Prepares a credential request ahead of time: password always,
        // passkey when a non-empty request string is given.
        //
        // Error handling: Returns error codes but never throws to JS layer.

        AsyncFunction("prepareGetCredentials") { webClientId: String? ->
            runBlocking {
                // runBlocking holds the calling thread until the suspend call inside finishes, and
                // the try block's last expression becomes the map returned to JavaScript.
                try {
                    // Build credential options array
                    val options = buildList {
                        // Always include password support
                        add(GetPasswordOption())

                        // Both null and the empty string skip the second option, so the prepared
                        // request then covers passwords alone.
                        if (!webClientId.isNullOrEmpty()) {
                            // The string is passed unchanged as the request JSON of a public key
                            // option; its content is not checked here.
                            add(GetPublicKeyCredentialOption(webClientId))
                        }
                    }

                    // Build GetCredentialRequest with all configured options
                    val request = GetCredentialRequest.Builder()
                        .apply { options.forEach { addCredentialOption(it) } }
                        .build()

                    // Placed after the request is built, so an uninitialised module fails here
                    // with IllegalStateException and lands in the first catch below.
                    val manager = requireCredentialManager()

                    // The prepared handle this returns is discarded, so JavaScript only learns
                    // whether preparation succeeded.
                    manager.prepareGetCredential(request)

                    // Return success bridge map with status indicator
                    mapOf("success" to true)

                } catch (e: IllegalStateException) {
                    // Handle case where credentialManager is not initialized yet
                    Log.e("ExpoWellaVio", "prepareGetCredentials: Module not initialized", e)
                    // Every IllegalStateException is reported as module_not_initialized here,
                    // whatever its source, because this function has no Activity check that could
                    // also raise one.
                    mapOf(
                        "success" to false,
                        "code" to "module_not_initialized",
                        "error" to "Credential manager not initialized: ${e.message}"
                    )
                } catch (e: Exception) {
                    // Ensure we never throw to JS layer - log for diagnostics
                    Log.e("ExpoWellaVio", "prepareGetCredentials: Unexpected error", e)
                    // When the exception carries no message, the fallback text keeps the error
                    // field from being null.
                    mapOf(
                        "success" to false,
                        "code" to "unexpected",
                        "error" to (e.message ?: "Unknown error")
                    )
                }
            }
        }

        // -----------------------------------------------------------------------
        // getCredentials
        // -----------------------------------------------------------------------
        // Accepts a single options object:
        // { types: string[], requestJson?: string, clientId?: string }

        AsyncFunction("getCredentials") { options: Map<String, Any?> ->
            runBlocking {
                // No Activity is captured before this point, so the early return below is the
                // first check and runs before any option is built.
                try {
                    // Capture current Activity at time of call
                    val activity = currentActivity() ?: run {
                        // The early return below exits runBlocking with the error map, so none of
                        // the request building that follows runs.
                        Log.e("ExpoWellaVio", "Activity not available for getCredentials")
                        // return@runBlocking makes this map the value of the whole runBlocking
                        // block, and so the promise result, while still inside the try.
                        return@runBlocking mapOf(
                            "success" to false,
                            "code" to "no_activity",
                            "error" to "Activity not available. Please ensure the app is in the foreground."
                        )
                    }

                    // Extract configuration from options object
                    val types = options["types"] as? List<*> ?: listOf("password")
                    // A value of any other type, such as a number, becomes null through the safe
                    // cast and then counts as missing.
                    val requestJson = options["requestJson"] as? String
                    // Like requestJson, a non-string clientId becomes null and quietly disables
                    // the Google option instead of raising an error.
                    val clientId = options["clientId"] as? String

                    // Build credential options based on structured config object
                    val credentialOptions = buildList {
                        // Password option: always included if 'password' in types
                        if (types.contains("password")) {
                            // With no types key the list defaults to password only, so a bare
                            // options map still asks for saved passwords.
                            add(GetPasswordOption())
                        }

                        // Passkey option: include if 'passkey' in types AND requestJson available
                        if (types.contains("passkey") && !requestJson.isNullOrBlank()) {
                            // Asking for passkey without a non-blank requestJson drops the option
                            // silently rather than failing, so the request may contain fewer
                            // options than types listed.
                            add(GetPublicKeyCredentialOption(requestJson))
                        }

                        // Google ID Token option: include if 'google' in types AND clientId available
                        if (types.contains("google") && !clientId.isNullOrBlank()) {
                            // Generate a random nonce and hash it with SHA-256
                            val rawNonce = java.util.UUID.randomUUID().toString()
                            // A fresh UUID is drawn on every call, so each Google request carries
                            // a different nonce.
                            val md = java.security.MessageDigest.getInstance("SHA-256")
                            // toByteArray uses UTF-8, so the 36-character UUID string becomes 36
                            // bytes and SHA-256 turns them into a 32-byte digest.
                            val digest = md.digest(rawNonce.toByteArray())
                            // Each byte becomes two lowercase hex digits, unsigned, so 0x0a gives
                            // 0a and -1 gives ff, and the 32-byte digest yields a 64-character
                            // string.
                            val hashedNonce = digest.joinToString("") { String.format("%02x", it) }

                            // Filtering by authorised accounts is off, so accounts never used with
                            // this app are offered too, and auto-select lets a single matching
                            // account be chosen without a picker.
                            add(
                                GetGoogleIdOption.Builder()
                                    .setFilterByAuthorizedAccounts(false)
                                    .setServerClientId(clientId)
                                    .setAutoSelectEnabled(true)
                                    .setNonce(hashedNonce)
                                    .build()
                            )
                        }
                    }

                    // Build GetCredentialRequest with all configured options
                    val request = GetCredentialRequest.Builder()
                        .apply { credentialOptions.forEach { addCredentialOption(it) } }
                        .build()

                    // Fetched after all options are built, so an uninitialised module is reported
                    // only once the rest of the request is valid.
                    val manager = requireCredentialManager()

                    // Call getCredential with activity context
                    val result = manager.getCredential(
                        context = activity,
                        request = request
                    )

                    // Map GetCredentialResponse to JS-safe Map
                    credentialResultToMap(result)

                } catch (e: IllegalStateException) {
                    // The catch order matters: IllegalStateException and GetCredentialException
                    // must come before the general Exception clause or that clause would take
                    // them.
                    Log.e("ExpoWellaVio", "Activity state error in getCredentials", e)
                    // The code is chosen from the field's current value: null means the module was
                    // never initialised or was destroyed, and anything else is assumed to be an
                    // Activity problem.
                    mapOf(
                        "success" to false,
                        "code" to (if (credentialManager == null) "module_not_initialized" else "no_activity"),
                        "error" to "Activity state error: ${e.message}"
                    )
                } catch (e: GetCredentialException) {
                    // No credentials available or user cancelled
                    mapOf(
                        "success" to false,
                        "code" to "no_credentials",
                        "error" to "User cancelled or no credentials: ${e.message}"
                    )
                } catch (e: Exception) {
                    // Any other errors
                    Log.e("ExpoWellaVio", "Unexpected error in getCredentials", e)
                    // Reached for anything not caught above, including failures while building the
                    // request or mapping the response.
                    mapOf(
                        "success" to false,
                        "code" to "unexpected",
                        "error" to "Unexpected error: ${e.message}"
                    )
                }
            }
        }

        // -----------------------------------------------------------------------
        // savePassword
        // -----------------------------------------------------------------------

        AsyncFunction("savePassword") { username: String, password: String ->
            runBlocking {
                // Follows the same pattern as getCredentials: check the Activity first, then build
                // the request, then fetch the manager.
                try {
                    // Capture current Activity at time of call
                    val activity = currentActivity() ?: run {
                        // This message is logged before the early return, so the log shows that
                        // the save never reached the Credential Manager.
                        Log.e("ExpoWellaVio", "Activity not available for savePassword")
                        // Exits runBlocking with no_activity before the password request is built
                        // or sent.
                        return@runBlocking mapOf(
                            "success" to false,
                            "code" to "no_activity",
                            "error" to "Activity not available. Please ensure the app is in the foreground."
                        )
                    }

                    // Build CreatePasswordRequest with username and password
                    val request = CreatePasswordRequest(
                        id = username,
                        password = password
                    )

                    // An uninitialised module throws here and is reported as
                    // module_not_initialized by the first catch, since credentialManager is still
                    // null there.
                    val manager = requireCredentialManager()

                    // Call createCredential with activity context
                    manager.createCredential(
                        context = activity,
                        request = request
                    )

                    // Success: credential saved
                    mapOf(
                        "success" to true
                    )

                } catch (e: IllegalStateException) {
                    // As in getCredentials, the code depends on whether credentialManager is null
                    // when the exception is caught.
                    Log.e("ExpoWellaVio", "Activity state error in savePassword", e)
                    // Picks module_not_initialized when the manager field is null and no_activity
                    // otherwise.
                    mapOf(
                        "success" to false,
                        "code" to (if (credentialManager == null) "module_not_initialized" else "no_activity"),
                        "error" to "Activity state error: ${e.message}"
                    )
                } catch (e: CreateCredentialException) {
                    // The branches are matched against these specific subclasses in order; any
                    // other CreateCredentialException falls to else, where the message may be
                    // null.
                    when (e) {
                        is CreateCredentialCancellationException -> mapOf(
                            "success" to false,
                            "code" to "cancelled",
                            "error" to "User cancelled the save password dialog"
                        )
                        is CreateCredentialInterruptedException -> mapOf(
                            "success" to false,
                            "code" to "interrupted",
                            "error" to "Save interrupted, please try again"
                        )
                        is CreateCredentialProviderConfigurationException -> mapOf(
                            "success" to false,
                            "code" to "provider_config_error",
                            "error" to "Credential provider misconfigured, password not saved"
                        )
                        is CreateCredentialCustomException -> mapOf(
                            "success" to false,
                            "code" to "custom",
                            "error" to "Custom provider error: ${e.message}"
                        )
                        else -> mapOf(
                            "success" to false,
                            "code" to "unknown_error",
                            "error" to e.message
                        )
                    }
                } catch (e: Exception) {
                    // Any other errors
                    Log.e("ExpoWellaVio", "savePassword: Unexpected error", e)
                    // This catch-all returns the code exception, while getCredentials uses
                    // unexpected for the same case, so JavaScript must handle both strings.
                    mapOf(
                        "success" to false,
                        "code" to "exception",
                        "error" to "Unexpected error: ${e.message}"
                    )
                }
            }
        }

        // -----------------------------------------------------------------------
        // createPasskey
        // -----------------------------------------------------------------------

        AsyncFunction("createPasskey") { requestJson: String ->
            runBlocking {
                // The same Activity-first flow as savePassword, but creation errors are mapped by
                // credentialErrorToMap and not inline.
                try {
                    // The Activity is needed because createCredential shows the system passkey
                    // dialog on top of it.
                    val activity = currentActivity() ?: run {
                        // The error is logged before returning so that a missing Activity can be
                        // traced in the device log.
                        Log.e("ExpoWellaVio", "Activity not available for createPasskey")
                        // Returns no_activity from the runBlocking block, so no passkey request is
                        // built.
                        return@runBlocking mapOf(
                            "success" to false,
                            "code" to "no_activity",
                            "error" to "Activity not available. Please ensure the app is in the foreground."
                        )
                    }

                    // Build CreatePublicKeyCredentialRequest with the WebAuthn JSON
                    val createRequest = androidx.credentials.CreatePublicKeyCredentialRequest(
                        requestJson = requestJson,
                        preferImmediatelyAvailableCredentials = false
                    )

                    // The manager is fetched only after the request object exists, so an invalid
                    // request fails first.
                    val manager = requireCredentialManager()

                    // Call createCredential with activity context
                    manager.createCredential(
                        context = activity,
                        request = createRequest
                    )

                    // Success: passkey registered
                    mapOf(
                        "success" to true
                    )

                } catch (e: IllegalStateException) {
                    // This catch comes before CreateCredentialException so that state errors get
                    // their own code instead of a credential error code.
                    Log.e("ExpoWellaVio", "Activity state error in createPasskey", e)
                    // As in the other functions, the code depends on whether credentialManager was
                    // null at the time of the error.
                    mapOf(
                        "success" to false,
                        "code" to (if (credentialManager == null) "module_not_initialized" else "no_activity"),
                        "error" to "Activity state error: ${e.message}"
                    )
                } catch (e: CreateCredentialException) {
                    // Gives the same code strings as savePassword's inline mapping, with shorter
                    // messages.
                    credentialErrorToMap(e)
                } catch (e: Exception) {
                    // Logged at error level because only unexpected failures are logged in this
                    // function; cancellations and provider errors are returned without a log
                    // entry.
                    Log.e("ExpoWellaVio", "Unexpected error in createPasskey", e)
                    // Uses the code exception, the same as savePassword.
                    mapOf(
                        "success" to false,
                        "code" to "exception",
                        "error" to "Unexpected: ${e.message}"
                    )
                }
            }
        }

        // -------------------------------------------------------------------
        // signout
        // -------------------------------------------------------------------
        // Clears Credential Manager state via ClearCredentialStateRequest.
        //
        // Error handling: Returns error codes but never throws to JS layer.
        // Logs at ERROR level for diagnostics.

        AsyncFunction("signout") {
            // runBlocking waits for the clearing call to finish before the result map is returned
            // to JavaScript.
            runBlocking {
                // Unlike the other calls, no Activity is checked here because clearing state shows
                // no UI.
                try {
                    // Build ClearCredentialStateRequest for complete state reset
                    val clearRequest = ClearCredentialStateRequest()

                    // Throws IllegalStateException when initialize has not run, which the first
                    // catch reports as module_not_initialized.
                    val manager = requireCredentialManager()

                    // Clears state kept by the credential providers; the manager field itself is
                    // left set, so later calls still work without initialize.
                    manager.clearCredentialState(clearRequest)

                    // Success is returned only after the clear call returns without throwing.
                    mapOf(
                        "success" to true
                    )
                } catch (e: IllegalStateException) {
                    // Handle case where credentialManager is not initialized
                    Log.e("ExpoWellaVio", "Module not initialized in signout", e)
                    // Every IllegalStateException here is treated as a missing manager, since no
                    // Activity is looked up in this function.
                    mapOf(
                        "success" to false,
                        "code" to "module_not_initialized",
                        "error" to "Credential manager not initialized: ${e.message}"
                    )
                } catch (e: Exception) {
                    // Ensure we never throw to JS layer - log for diagnostics
                    Log.e("ExpoWellaVio", "Unexpected error in signout", e)
                    // Falls back to a fixed message when the exception has none, so the error
                    // field is never null.
                    mapOf(
                        "success" to false,
                        "code" to "unexpected",
                        "error" to (e.message ?: "Unknown error")
                    )
                }
            }
        }
    }

    // -----------------------------------------------------------------------
    // Private helpers
    // -----------------------------------------------------------------------

    /**
     * Retrieves the current Activity.
     *
     * @return Current Activity or null if not available
     */
    private fun currentActivity(): Activity? = appContext.activityProvider?.currentActivity

    /**
     * Retrieves the React context for CredentialManager initialization.
     *
     * @return React Application context or null if not available
     */
    private fun getReactContext(): android.content.Context? = appContext.reactContext

    /**
     * Ensures credentialManager is initialized.
     *
     * @return CredentialManager instance
     * @throws IllegalStateException if initialize() has not been called
     */
    private fun requireCredentialManager(): CredentialManager {
        // Each async function calls this and relies on the IllegalStateException type, which its
        // catch clauses turn into a module_not_initialized or no_activity code.
        return credentialManager ?: throw IllegalStateException(
            "CredentialManager not initialized. Call initialize() first."
        )
    }

    /**
     * Maps a GetCredentialResponse to a JS-safe Map.
     *
     * Handles PasswordCredential, PublicKeyCredential, and CustomCredential types.
     */
    private fun credentialResultToMap(result: GetCredentialResponse): Map<String, Any?> {
        // The response holds the single credential the user picked from the options offered.
        val credential = result.credential

        // Each branch returns a complete map, and success is true only for the three recognised
        // credential kinds.
        return when (credential) {
            is PasswordCredential -> {
                // Password credential: extract username and password
                mapOf(
                    "success" to true,
                    "type" to "password",
                    "username" to credential.id,
                    "password" to credential.password
                )
            }

            is PublicKeyCredential -> {
                // Passkey (WebAuthn) credential: return the authentication response JSON
                mapOf(
                    "success" to true,
                    "type" to "passkey",
                    "responseJson" to credential.authenticationResponseJson
                )
            }

            is CustomCredential -> {
                // Check if it's a Google ID Token credential
                if (credential.type == "com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL") {
                    // Only a parsing failure is caught here; any other exception from createFrom
                    // reaches the general catch of getCredentials.
                    try {
                        // createFrom reads the token fields from the credential's data bundle.
                        val googleIdTokenCredential = GoogleIdTokenCredential.createFrom(
                            credential.data
                        )
                        // displayName and the picture URI may be null, and the URI is turned into
                        // a string so that the map holds only plain values.
                        mapOf(
                            "success" to true,
                            "type" to "google",
                            "idToken" to googleIdTokenCredential.idToken,
                            "id" to googleIdTokenCredential.id,
                            "displayName" to googleIdTokenCredential.displayName,
                            "profilePictureUri" to googleIdTokenCredential.profilePictureUri?.toString()
                        )
                    } catch (e: GoogleIdTokenParsingException) {
                        // A malformed Google response becomes a result map here and is not thrown,
                        // so getCredentials still returns normally.
                        mapOf(
                            "success" to false,
                            "code" to "googleid_parse_error",
                            "error" to "Received an invalid google id token response: ${e.message}"
                        )
                    }
                } else {
                    // A custom credential of any other type is reported with code custom, which
                    // separates it from the unknown case below.
                    mapOf(
                        "success" to false,
                        "code" to "custom",
                        "error" to "Unexpected type of credential"
                    )
                }
            }

            else -> {
                // Reached for any credential that is not a password, a passkey or a custom
                // credential.
                mapOf(
                    "success" to false,
                    "code" to "unknown",
                    "error" to "Unexpected type of credential"
                )
            }
        }
    }

    /**
     * Maps credential creation exceptions to JS-safe error Maps.
     *
     * Used for createPasskey.
     */
    private fun credentialErrorToMap(e: CreateCredentialException): Map<String, Any?> {
        // Codes match savePassword's inline mapping: cancellation gives cancelled, interruption
        // gives interrupted, provider setup gives provider_config_error, custom gives custom, and
        // anything else gives unknown_error.
        return when (e) {
            is CreateCredentialCancellationException -> mapOf(
                "success" to false, "code" to "cancelled",
                "error" to "User cancelled passkey creation"
            )
            is CreateCredentialInterruptedException -> mapOf(
                "success" to false, "code" to "interrupted",
                "error" to "Interrupted, try again"
            )
            is CreateCredentialProviderConfigurationException -> mapOf(
                "success" to false, "code" to "provider_config_error",
                "error" to "Misconfigured provider"
            )
            is CreateCredentialCustomException -> mapOf(
                "success" to false, "code" to "custom", "error" to e.message
            )
            else -> mapOf(
                "success" to false, "code" to "unknown_error", "error" to e.message
            )
        }
    }

    /**
     * The companion object is empty, so the class has no static members.
     */
    companion object
}
