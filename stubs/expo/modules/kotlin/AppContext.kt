// Stand-in for Expo's AppContext and module registry (expo-modules-core, a host program that can't be had here).
package expo.modules.kotlin

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.facebook.react.bridge.ReactApplicationContext
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinitionData

/** The activity the modules work with: the one in the foreground. */
interface ActivityProvider {
  val currentActivity: Activity?
}

/** Creates each module of [moduleClasses] for [reactContext] and calls their functions by name. */
class AppContext(val reactContext: ReactApplicationContext, moduleClasses: List<Class<out Module>>) {
  private var resumed: Activity? = null

  val activityProvider: ActivityProvider? = object : ActivityProvider {
    override val currentActivity: Activity? get() = resumed
  }

  private val modules: Map<String, ModuleDefinitionData> =
      moduleClasses.map { cls ->
        cls.getDeclaredConstructor().newInstance().also { it.appContext = this }.definition()
      }.associateBy { it.name }

  init {
    (reactContext.applicationContext as Application).registerActivityLifecycleCallbacks(
        object : Application.ActivityLifecycleCallbacks {
          override fun onActivityResumed(activity: Activity) { resumed = activity }
          override fun onActivityDestroyed(activity: Activity) { if (resumed === activity) resumed = null }
          override fun onActivityCreated(activity: Activity, state: Bundle?) {}
          override fun onActivityStarted(activity: Activity) {}
          override fun onActivityPaused(activity: Activity) {}
          override fun onActivityStopped(activity: Activity) {}
          override fun onActivitySaveInstanceState(activity: Activity, state: Bundle) {}
        })
  }

  fun constants(moduleName: String): Map<String, Any?> = module(moduleName).constants()

  fun callFunction(moduleName: String, functionName: String, args: List<Any?>): Any? {
    val function = module(moduleName).functions[functionName]
        ?: throw IllegalArgumentException("Module $moduleName has no function $functionName")
    require(args.size == function.argCount) { "$functionName takes ${function.argCount} arguments, got ${args.size}" }
    return function.body(args).takeUnless { it == Unit } // JS gets null for Unit
  }

  private fun module(name: String) =
      modules[name] ?: throw IllegalArgumentException("Cannot find native module '$name'")
}
