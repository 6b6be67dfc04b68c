package auth

/** Whether requests built from now on are authenticated (off until the app turns it on). */
object AuthConfig {
    @Volatile
    var authenticationEnabled = false

    fun isAuthenticationEnabled() = authenticationEnabled
}
