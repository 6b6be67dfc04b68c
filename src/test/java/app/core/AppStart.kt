package app.core

import android.app.Application
import android.content.Intent
import android.os.Looper
import androidx.lifecycle.ProcessLifecycleInitializer
import androidx.startup.AppInitializer
import androidx.startup.InitializationProvider
import com.bramenia.MainActivity
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * The app's start as Android does it: the manifest's androidx.startup provider (Robolectric creates
 * no providers), the launcher intent, then the init that MainApplication posts 100 ms later. The
 * lifecycle library's process owner is made once a process; tests share this JVM, so a later test
 * attaches it to its own app.
 */
internal fun startApp(app: Application): ActivityController<MainActivity> {
  if (AppInitializer.getInstance(app).isEagerlyInitialized(ProcessLifecycleInitializer::class.java)) {
    ProcessLifecycleInitializer().create(app)
  } else {
    Robolectric.setupContentProvider(InitializationProvider::class.java, "com.bramenia.androidx-startup")
  }
  val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
  return Robolectric.buildActivity(MainActivity::class.java, Intent(launch)).setup().also {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
  }
}

/** The user leaves the app: the activity stops and, after the lifecycle's delay, the app closes. */
internal fun closeApp(activity: ActivityController<MainActivity>) {
  activity.pause().stop()
  shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
}
