package models

/** An optional module's name, version and whether it is on. */
data class ModuleInfo(val name: String, val version: String, val isEnabled: Boolean)
