// Stand-in for MoEngage's SDK state (MoEngage isn't served).
package na

import android.content.pm.ApplicationInfo

/** Whether the SDK is initialised, and whether the app is a debuggable build. */
class e_2 private constructor() {
  fun f(): Boolean = Cc.o_2.defaultInstance != null

  fun b(): Boolean {
    val app = Cc.o_2.defaultInstance?.builder?.application ?: return false
    return app.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
  }

  companion object {
    @JvmField val a = e_2()
  }
}
