// Stand-in for React Native's ReactApplicationContext (a host program that can't be had here).
package com.facebook.react.bridge

import android.content.Context
import android.content.ContextWrapper
import android.os.Handler
import android.os.Looper
import java.lang.reflect.Proxy

/** The React context: the application context and the native modules registered by name. */
open class ReactApplicationContext(base: Context) : ContextWrapper(base.applicationContext ?: base) {
  private val modules = LinkedHashMap<String, NativeModule>()

  /** Calls made to JS modules, as "Module.method" and arguments, in order (there is no JS engine). */
  val jsCalls = mutableListOf<Pair<String, List<Any?>>>()

  fun addNativeModule(module: NativeModule) {
    modules[module.getName()] = module
  }

  fun getNativeModule(name: String): NativeModule? = modules[name]

  fun runOnUiQueueThread(runnable: Runnable) {
    if (Looper.myLooper() == Looper.getMainLooper()) runnable.run()
    else Handler(Looper.getMainLooper()).post(runnable)
  }

  fun <T : JavaScriptModule> getJSModule(module: Class<T>): T =
      module.cast(Proxy.newProxyInstance(module.classLoader, arrayOf(module)) { _, method, args ->
        synchronized(jsCalls) { jsCalls += "${module.simpleName}.${method.name}" to (args?.toList() ?: emptyList()) }
        null
      })
}
