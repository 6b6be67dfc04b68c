// Stand-in for MoEngage's SDK state (MoEngage isn't served).
package na

import android.util.Log

/** The SDK's state: [f] whether the default instance is initialised, [b] whether debug logs are on. */
class e_2 private constructor() {
  fun f(): Boolean = Cc.o_2.defaultInstance != null

  fun b(): Boolean = Log.isLoggable("MoEngage", Log.DEBUG)

  companion object {
    @JvmField
    val a = e_2()
  }
}
