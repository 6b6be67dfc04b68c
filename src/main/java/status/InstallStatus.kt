/*
 * Install or update; UserHandler.trackAppStatus tracks its name as an event.
 */
package status

enum class InstallStatus { INSTALL, UPDATE }
