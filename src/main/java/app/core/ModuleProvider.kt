package app.core

import models.ModuleInfo

/** An optional module that tells the core which modules it brings. */
interface ModuleProvider {
    fun getModuleInfo(): List<ModuleInfo>
}
