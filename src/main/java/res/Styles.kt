package res

import com.bramenia.R

/** The app's styles. */
object Styles {
  /** The theme the boot splash shows. */
  val bootTheme: Int
    get() = R.style.BootTheme
}
