package modules

import models.ModuleInfo

/** A module that the SDK loads by name and asks what it holds. */
interface ModuleInfoProvider {
    fun getModuleInfo(): List<ModuleInfo>
}
