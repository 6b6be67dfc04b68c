package co.belrabex.hypersnapsdk.objects

/** What the host app tells the SDK about itself: metadata (versions, type) and crash-report settings. */
class ExternalConfigs private constructor(val metadataMap: HashMap<String, String>, val sentryConfig: SentryConfig) {
    class Builder {
        private var metadataMap = HashMap<String, String>()
        private var sentryConfig = SentryConfig.builder().build()
        fun metadataMap(map: HashMap<String, String>) = apply { metadataMap = map }
        fun sentryConfig(config: SentryConfig) = apply { sentryConfig = config }
        fun build() = ExternalConfigs(metadataMap, sentryConfig)
    }

    companion object {
        @JvmStatic fun builder() = Builder()
    }
}
