package environment

/** The server environment the instance sends to. */
enum class Environment { DEFAULT, LIVE, TEST }
