// Stand-in for react-native-bootsplash's RNBootSplash (needs React Native, which can't be had here).
package com.zoontek.rnbootsplash

import android.app.Activity
import androidx.annotation.StyleRes

/** Shows the boot theme on the activity's window until the app hides the splash. */
object d_2 {
  @JvmStatic
  fun a(activity: Activity, @StyleRes themeResId: Int) {
    activity.setTheme(themeResId)
  }
}
