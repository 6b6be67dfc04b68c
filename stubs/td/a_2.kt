// Stand-in for Expo's ApplicationLifecycleDispatcher (a host program that can't be had here).
package td

import android.app.Application
import android.content.res.Configuration

/** Hands the application's lifecycle to Expo's listeners; this app registers none. */
object a_2 {
  @JvmStatic fun b(application: Application) {}

  @JvmStatic fun c(application: Application, newConfig: Configuration) {}
}
