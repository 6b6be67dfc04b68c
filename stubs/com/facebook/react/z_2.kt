// Stand-in for React Native's ReactApplication (a host program that can't be had here).
package com.facebook.react

/** The application that owns the React Native host. */
interface z_2 {
  /** The React Native host. */
  fun a(): Q_2

  /** The React host of the new architecture. */
  fun b(): C_2
}
