package remote

import android.content.Context
import app.model.SdkInstance

/** Authorises the instance's requests; the core only hands it to the API manager. */
class AuthorizationHandler(private val context: Context, private val sdkInstance: SdkInstance)
