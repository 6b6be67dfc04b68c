// Stand-in for Expo's ReactActivityDelegateWrapper (a host program that can't be had here).
package td

import android.app.Activity
import android.os.Bundle
import com.facebook.react.x_2

/** Wraps the activity delegate; the wrapped one creates the root view. */
class m_2(activity: Activity, val isNewArchitectureEnabled: Boolean, private val delegate: x_2) :
    x_2(activity, delegate.mainComponentName) {
  override fun onCreate(savedInstanceState: Bundle?) {
    delegate.onCreate(savedInstanceState)
  }
}
