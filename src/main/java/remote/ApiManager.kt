package remote

import app.model.SdkInstance

/** Builds the instance's requests; the core only builds it for the push handler. */
internal class ApiManager(private val sdkInstance: SdkInstance, private val authorizationHandler: AuthorizationHandler)
