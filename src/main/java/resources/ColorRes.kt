package resources

import com.bramenia.R

/** The header separators (drawables) for dark-grey and default asset colours. */
object ColorRes {
  val darkGreySeparator get() = R.drawable.rp_separator_dark_grey
  val defaultSeparator get() = R.drawable.rp_separator_default
}
