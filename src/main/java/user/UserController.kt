package user

import app.model.SdkInstance

/** The instance's user controller; the core only keeps one per instance. */
internal class UserController(private val sdkInstance: SdkInstance)
