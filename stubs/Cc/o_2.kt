// Stand-in for MoEngage's default-instance initialiser (MoEngage isn't served).
package Cc

import android.content.Context
import com.moengage.core.MoEngage

/** Initialises the default SDK instance from the app's builder. */
object o_2 {
  @Volatile
  var defaultInstance: MoEngage? = null
    private set

  @JvmStatic
  fun d(context: Context, builder: MoEngage.a_2) {
    defaultInstance = builder.a()
  }
}
