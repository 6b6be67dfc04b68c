package app.belvera

data class BelveraConfig @JvmOverloads constructor(val filters: List<String> = emptyList(), val tags: Map<String, String> = HashMap(), val dsn: String = "") {

    /**
     * Adds the version tag into the caller's own tags map.
     */
    init {
        (tags as HashMap<String, String>)["belvera_sdk_version"] = "3.0.0"
    }

    val enabled = true
    val sentryProperties = SentryProperties(dsn)
}
