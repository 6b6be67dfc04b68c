// Stand-in for React Native's ReactApplicationContext (a host program that can't be had here).
package com.facebook.react.bridge

import android.content.Context
import android.content.ContextWrapper

/** The React context: the application context and the native modules registered by name. */
open class ReactApplicationContext(base: Context) : ContextWrapper(base.applicationContext ?: base) {
  private val modules = LinkedHashMap<String, NativeModule>()

  fun addNativeModule(module: NativeModule) {
    modules[module.getName()] = module
  }

  fun getNativeModule(name: String): NativeModule? = modules[name]
}
