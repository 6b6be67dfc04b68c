// Stand-in for React Native's NativeModule (a host program that can't be had here).
package com.facebook.react.bridge

interface NativeModule {
  fun getName(): String
}
