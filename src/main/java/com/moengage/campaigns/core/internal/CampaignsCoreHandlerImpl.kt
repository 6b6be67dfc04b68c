/*
 * Answers module-info queries with a one-element list holding a fixed name, a version string and a
 * constant true flag.
 */
package com.moengage.campaigns.core.internal

import androidx.annotation.Keep
import models.ModuleInfo
import modules.ModuleInfoProvider

@Keep
internal class CampaignsCoreHandlerImpl : ModuleInfoProvider {
    override fun getModuleInfo(): List<ModuleInfo> {
        return listOf(
            ModuleInfo("campaigns-core", "1.2.0", true)
        )
    }
}
