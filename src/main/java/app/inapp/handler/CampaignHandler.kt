package app.inapp.handler

import app.model.SdkInstance

/** The instance's campaign handler (its registry entry). */
class CampaignHandler(private val sdkInstance: SdkInstance)
