package com.bramenia

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.startup.InitializationProvider
import app.core.SdkInstanceRegistry
import task.Task
import org.robolectric.RuntimeEnvironment
import com.facebook.react.ReactRootView
import java.time.Duration
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import kotlin.system.exitProcess

/**
 * Starts the app as Android does, under Robolectric: the application from the manifest, then the
 * launcher intent's activity; runs the main looper past the posted init and the app open's work and
 * prints what is shown.
 * Robolectric's sandbox runs only through its JUnit runner, so [main] hands [start] to it.
 */
@RunWith(RobolectricTestRunner::class)
class AppLauncher {

  @Test
  fun start() {
    val app = RuntimeEnvironment.getApplication() as MainApplication
    // The host's part: Android creates the manifest's providers (androidx.startup) with the app.
    Robolectric.setupContentProvider(InitializationProvider::class.java, "${app.packageName}.androidx-startup")
    val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
    val activity = Robolectric.buildActivity(MainActivity::class.java, Intent(launch)).setup().get()
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    // The app open's work on the engagement instance's thread, and what it posts back (an in-app).
    SdkInstanceRegistry.getDefaultInstance()?.getTaskHandler()?.submit(Task("launcher", isAsyncTask = false) {})?.get()
    shadowOf(Looper.getMainLooper()).idle()
    println("Application: ${app.javaClass.name}")
    println("Shown activity: ${activity.javaClass.name}")
    println("MoEngage initialised: ${Cc.o_2.defaultInstance != null}")
    printTree(activity.window.decorView, "")
  }

  private fun printTree(view: View, indent: String) {
    val id = if (view.id != View.NO_ID) runCatching { view.resources.getResourceEntryName(view.id) }.getOrNull() else null
    val module = (view as? ReactRootView)?.jsModuleName?.let { " module=$it" } ?: ""
    println("$indent${view.javaClass.name}${id?.let { " id=$it" } ?: ""}$module")
    if (view is ViewGroup) (0 until view.childCount).forEach { printTree(view.getChildAt(it), "$indent  ") }
  }

  companion object {
    @JvmStatic
    fun main(args: Array<String>) {
      val result = JUnitCore.runClasses(AppLauncher::class.java)
      result.failures.forEach { println(it.trace) }
      exitProcess(if (result.wasSuccessful()) 0 else 1)
    }
  }
}
