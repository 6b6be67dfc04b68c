/*
 * Exposes the rich-push image-banner layout ids as named getters, so template code picks a layout
 * by its variant. The collapsed, expanded and text forms each come in some of the persistent,
 * legacy and large variants.
 */
package resources

import com.bramenia.R

/** The rich-push image-banner layouts: decorated, large and legacy forms. */
object LayoutRes {
  /**
   * Each getter reads R on every call rather than caching the id.
   */
  val imageBannerCollapsed get() = R.layout.rp_image_banner_collapsed
  val imageBannerCollapsedLarge get() = R.layout.rp_image_banner_collapsed_large
  val imageBannerCollapsedLegacy get() = R.layout.rp_image_banner_collapsed_legacy
  val imageBannerCollapsedLegacyLarge get() = R.layout.rp_image_banner_collapsed_legacy_large
  val imageBannerExpanded get() = R.layout.rp_image_banner_expanded
  val imageBannerExpandedPersistent get() = R.layout.rp_image_banner_expanded_persistent
  val imageBannerExpandedLegacy get() = R.layout.rp_image_banner_expanded_legacy
  val imageBannerExpandedLegacyLarge get() = R.layout.rp_image_banner_expanded_legacy_large
  val imageBannerText get() = R.layout.rp_image_banner_text
  val imageBannerTextPersistent get() = R.layout.rp_image_banner_text_persistent
  val imageBannerTextLegacy get() = R.layout.rp_image_banner_text_legacy
  val imageBannerTextLegacyLarge get() = R.layout.rp_image_banner_text_legacy_large
}
