/*
 * Exposes the rich-push layouts' view ids as named getters, so template code sets views by name.
 */
package resources

import com.bramenia.R

/** The view ids of the rich-push layouts. */
object ViewIds {
  val collapsedRootView get() = R.id.rp_collapsed_root
  val expandedRootView get() = R.id.rp_expanded_root
  val headerLayout get() = R.id.rp_header_layout
  val smallIcon get() = R.id.rp_small_icon
  val time get() = R.id.rp_time
  val appName get() = R.id.rp_app_name
  val separator get() = R.id.rp_separator
  val closeButton get() = R.id.rp_close_button
  /**
   * Of the three image views, TemplateHelper fills center-crop or fit-center for decorated layouts
   * and the legacy one otherwise.
   */
  val centerCropImage get() = R.id.rp_center_crop_image
  val fitCenterImage get() = R.id.rp_fit_center_image
  val legacyImage get() = R.id.rp_legacy_image
  val headerText get() = R.id.rp_header_text
  val messageText get() = R.id.rp_message_text
  val dismissCta get() = R.id.rp_dismiss_cta
}
