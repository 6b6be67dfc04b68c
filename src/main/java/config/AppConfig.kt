/*
 * Gives every caller one shared settings object through config(); the private constructor stops
 * other instances.
 */
package config

/** The app's in-app settings. */
class AppConfig private constructor(private val javaScriptEnabled: Boolean) {
    fun isJavaScriptEnabled(): Boolean = javaScriptEnabled

    companion object {
        private val default = AppConfig(javaScriptEnabled = true)

        fun config(): AppConfig = default
    }
}
