package trigger

/** The module a triggered campaign path belongs to. */
enum class ModuleType { IN_APP, PUSH }
