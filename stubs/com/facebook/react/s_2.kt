// Stand-in for React Native's R.style (a host program that can't be had here): its styles are the app's.
package com.facebook.react

import com.bramenia.R

object s_2 {
  /** The log box dialog's theme. */
  val b: Int
    get() = R.style.Theme_Catalyst_LogBox
}
