package app.belvera

data class BelveraConfig @JvmOverloads constructor(val filters: List<String> = emptyList(), var tags: Map<String, String> = HashMap(), val dsn: String = "") {

    /**
     * Adds the version tag into a copy of the caller's tags map.
     */
    init {
        tags = tags + ("belvera_sdk_version" to "3.0.0")
    }

    val enabled = true
    val sentryProperties = SentryProperties(dsn)
}
