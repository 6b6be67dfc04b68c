package co.belrabex.hypersnapsdk.objects

/** Crash-report settings handed to the SDK with the external configs. */
class SentryConfig private constructor(val enabled: Boolean) {
    class Builder {
        private var enabled = true
        fun enabled(enabled: Boolean) = apply { this.enabled = enabled }
        fun build() = SentryConfig(enabled)
    }

    companion object {
        @JvmStatic fun builder() = Builder()
    }
}
