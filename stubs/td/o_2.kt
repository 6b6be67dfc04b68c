// Stand-in for Expo's ReactNativeHostWrapper (a host program that can't be had here).
package td

import android.app.Application
import android.content.Context
import com.facebook.react.C_2
import com.facebook.react.Q_2
import com.facebook.react.ReactInstanceManager
import com.facebook.react.S_2

/** Wraps the app's React Native host; Expo's own packages come first. */
class o_2(application: Application, private val host: Q_2) : Q_2(application) {
  override fun getPackages(): List<S_2> = host.getPackages()

  override fun getJSMainModuleName(): String = host.getJSMainModuleName()

  override fun f(): Boolean = host.f()

  override fun getReactInstanceManager(): ReactInstanceManager = host.getReactInstanceManager()

  companion object f {
    /** The React host of [host]. */
    @JvmStatic fun a(context: Context, host: Q_2): C_2 = host.getReactInstanceManager()
  }
}
