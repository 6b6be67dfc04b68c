/*
 * Each constant pairs a missing or disabled WebView, Play Store or Play Services state with a
 * readable message.
 */
package co.belrabex.hyperkyc

enum class WebViewOrStoreError(
  val errorMessage: String,
) {
  PLAY_STORE_NOT_INSTALLED("Google Play Store is not installed."),
  PLAY_SERVICES_NOT_INSTALLED("Google Play Services is not installed."),
  WEBVIEW_NOT_INSTALLED("Android System WebView is not installed."),
  WEBVIEW_DISABLED("Android System WebView is disabled."),
}
