package models

/** A module of the SDK, as reported with its version. */
data class ModuleInfo(val moduleName: String, val version: String, val isEnabled: Boolean)
