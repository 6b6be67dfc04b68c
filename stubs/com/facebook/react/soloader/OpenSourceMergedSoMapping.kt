// Stand-in for React Native's OpenSourceMergedSoMapping (a host program that can't be had here).
package com.facebook.react.soloader

import com.facebook.soloader.ExternalSoMapping

/** Maps merged native libraries to their own names; this app ships no merged libraries. */
class OpenSourceMergedSoMapping private constructor() : ExternalSoMapping {
  override fun mapLibName(input: String): String = input

  override fun invokeJniOnload(libraryName: String) {}

  companion object {
    @JvmField val a = OpenSourceMergedSoMapping()
  }
}
