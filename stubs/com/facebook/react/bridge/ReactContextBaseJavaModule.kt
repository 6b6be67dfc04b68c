// Stand-in for React Native's ReactContextBaseJavaModule (a host program that can't be had here).
package com.facebook.react.bridge

/** A native module that holds the React context it was created with. */
abstract class ReactContextBaseJavaModule(val reactApplicationContext: ReactApplicationContext) : NativeModule
