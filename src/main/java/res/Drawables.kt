package res

import com.bramenia.R

/** The app's drawables. */
object Drawables {
  /** The small icon of notifications. */
  val notificationIcon: Int
    get() = R.drawable.notification_icon
}
