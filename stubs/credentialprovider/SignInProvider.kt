// Stand-in for a sign-in service's credential provider (a provider library's manifest entry names it): answers from what it was given
package credentialprovider

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.CancellationSignal
import android.util.Base64
import androidx.credentials.ClearCredentialStateRequest
import androidx.credentials.CreateCredentialRequest
import androidx.credentials.CreateCredentialResponse
import androidx.credentials.CreatePasswordRequest
import androidx.credentials.CreatePasswordResponse
import androidx.credentials.CreatePublicKeyCredentialRequest
import androidx.credentials.CreatePublicKeyCredentialResponse
import androidx.credentials.Credential
import androidx.credentials.CredentialManagerCallback
import androidx.credentials.CredentialOption
import androidx.credentials.CredentialProvider
import androidx.credentials.GetCredentialRequest
import androidx.credentials.GetCredentialResponse
import androidx.credentials.GetPasswordOption
import androidx.credentials.GetPublicKeyCredentialOption
import androidx.credentials.PasswordCredential
import androidx.credentials.PublicKeyCredential
import androidx.credentials.exceptions.ClearCredentialException
import androidx.credentials.exceptions.CreateCredentialException
import androidx.credentials.exceptions.CreateCredentialUnknownException
import androidx.credentials.exceptions.GetCredentialException
import androidx.credentials.exceptions.NoCredentialException
import com.google.android.libraries.identity.googleid.GetGoogleIdOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import java.security.MessageDigest
import java.util.concurrent.Executor
import org.json.JSONException
import org.json.JSONObject

/**
 * androidx.credentials makes one per call (by the manifest's `CREDENTIAL_PROVIDER_KEY`), so what it
 * was given lives in the companion: saved passwords, created passkeys and the signed-in account.
 */
class SignInProvider(@Suppress("UNUSED_PARAMETER") context: Context) : CredentialProvider {

  private class Account(val id: String, val displayName: String?)

  private class Passkey(val credentialId: String, val rpId: String, val user: JSONObject)

  companion object {
    private val passwords = LinkedHashMap<String, String>()
    private val passkeys = mutableListOf<Passkey>()
    /** The account that last saved or got a credential; a Google id token is for it; clear forgets it. */
    private var signedIn: Account? = null

    private fun base64Url(bytes: ByteArray) = Base64.encodeToString(bytes, Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING)
  }

  override fun isAvailableOnDevice() = true

  override fun onCreateCredential(
      context: Context,
      request: CreateCredentialRequest,
      cancellationSignal: CancellationSignal?,
      executor: Executor,
      callback: CredentialManagerCallback<CreateCredentialResponse, CreateCredentialException>
  ) {
    val response: CreateCredentialResponse? = try {
      when (request) {
        is CreatePasswordRequest -> {
          passwords.remove(request.id)
          passwords[request.id] = request.password
          signedIn = Account(request.id, null)
          CreatePasswordResponse()
        }
        is CreatePublicKeyCredentialRequest -> createPasskey(JSONObject(request.requestJson))
        else -> null
      }
    } catch (e: JSONException) {
      return executor.execute { callback.onError(CreateCredentialUnknownException(e.message)) }
    }
    executor.execute {
      if (response != null) callback.onResult(response)
      else callback.onError(CreateCredentialUnknownException("Unsupported request type ${request.type}"))
    }
  }

  private fun createPasskey(json: JSONObject): CreatePublicKeyCredentialResponse {
    val rpId = json.getJSONObject("rp").getString("id")
    val user = json.getJSONObject("user")
    // The id is a SHA-256 hash of the relying party id and the user id, so the same pair always
    // gives the same id and replaces the earlier passkey. A WebAuthn authenticator makes a new
    // random credential id for each credential.
    val credentialId = base64Url(MessageDigest.getInstance("SHA-256").digest("$rpId/${user.getString("id")}".toByteArray()))
    passkeys.removeAll { it.credentialId == credentialId }
    passkeys += Passkey(credentialId, rpId, user)
    signedIn = Account(user.getString("name"), user.optString("displayName").ifEmpty { null })
    val clientData = JSONObject().put("type", "webauthn.create").put("challenge", json.getString("challenge"))
    return CreatePublicKeyCredentialResponse(publicKeyJson(credentialId, clientData).toString())
  }

  override fun onGetCredential(
      context: Context,
      request: GetCredentialRequest,
      cancellationSignal: CancellationSignal?,
      executor: Executor,
      callback: CredentialManagerCallback<GetCredentialResponse, GetCredentialException>
  ) {
    val credential = try {
      request.credentialOptions.firstNotNullOfOrNull { credentialFor(it) }
    } catch (e: JSONException) {
      null
    }
    executor.execute {
      if (credential != null) callback.onResult(GetCredentialResponse(credential))
      else callback.onError(NoCredentialException("No credential for the requested options"))
    }
  }

  private fun credentialFor(option: CredentialOption): Credential? = when (option) {
    is GetPasswordOption -> passwords.entries.lastOrNull()?.let {
      signedIn = Account(it.key, null)
      PasswordCredential(it.key, it.value)
    }
    is GetPublicKeyCredentialOption -> {
      val json = JSONObject(option.requestJson)
      passkeys.lastOrNull { it.rpId == json.optString("rpId") }?.let { passkey ->
        signedIn = Account(passkey.user.getString("name"), passkey.user.optString("displayName").ifEmpty { null })
        val clientData = JSONObject().put("type", "webauthn.get").put("challenge", json.getString("challenge"))
        PublicKeyCredential(publicKeyJson(passkey.credentialId, clientData)
            .put("rpId", passkey.rpId).put("user", passkey.user)
            .apply { getJSONObject("response").put("userHandle", passkey.user.getString("id")) }.toString())
      }
    }
    is GetGoogleIdOption -> signedIn?.let { account ->
      val header = JSONObject().put("alg", "none").put("typ", "JWT")
      val claims = JSONObject().put("aud", option.serverClientId).put("sub", account.id).put("email", account.id)
          .put("name", account.displayName).put("nonce", option.nonce)
      // The token is an unsigned JWT: alg is none and the signature part is empty. Google issues
      // signed ID tokens, so anything that checks the signature rejects this one.
      GoogleIdTokenCredential.Builder()
          .setId(account.id)
          .setDisplayName(account.displayName)
          .setIdToken("${base64Url(header.toString().toByteArray())}.${base64Url(claims.toString().toByteArray())}.")
          .build()
    }
    else -> null
  }

  /**
   * Only clientDataJSON is returned, and it carries no origin. Under WebAuthn, a registration also
   * returns an attestationObject and an assertion returns authenticatorData and a signature, and
   * this stub makes none of them.
   */
  private fun publicKeyJson(credentialId: String, clientData: JSONObject) = JSONObject()
      .put("id", credentialId).put("rawId", credentialId).put("type", "public-key")
      .put("response", JSONObject().put("clientDataJSON", base64Url(clientData.toString().toByteArray())))

  override fun onClearCredential(
      request: ClearCredentialStateRequest,
      cancellationSignal: CancellationSignal?,
      executor: Executor,
      callback: CredentialManagerCallback<Void?, ClearCredentialException>
  ) {
    signedIn = null
    executor.execute { callback.onResult(null) }
  }
}

/** The service entry a provider library puts in the manifest, only to carry the provider's name. */
class SignInProviderService : Service() {
  override fun onBind(intent: Intent?) = null
}
