package com.moengage.campaigns.core.internal

import androidx.annotation.Keep
import models.ModuleInfo
import app.core.ModuleProvider

@Keep
internal class CampaignsCoreHandlerImpl : ModuleProvider {
    override fun getModuleInfo(): List<ModuleInfo> {
        return listOf(
            ModuleInfo("campaigns-core", "1.2.0", true)
        )
    }
}
