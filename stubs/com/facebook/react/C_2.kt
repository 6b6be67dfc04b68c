// Stand-in for React Native's ReactHost (a host program that can't be had here).
package com.facebook.react

import com.facebook.react.bridge.ReactApplicationContext

/** The running React instance: its context and native modules. */
interface C_2 {
  val currentReactContext: ReactApplicationContext?
}
