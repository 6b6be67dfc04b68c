package com.renvelia.base

/**
 * The debug check comes first and overrides production. Sandbox falls through to staging.
 */
fun resolveBaseUrl(environment: Environment): String = when {
    // The hosts below are placeholders: the setting renvelia.baseUrl points the SDK at a reachable server.
    System.getProperty("renvelia.baseUrl") != null -> System.getProperty("renvelia.baseUrl")!!
    DebugState.isDebugEnabled() -> "https://dev.service.example"
    environment == Environment.ENV_PRODUCTION -> "https://service.example"
    else -> "https://stg.service.example"
}
