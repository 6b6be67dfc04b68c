package lifecycle

import android.content.Context
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import app.core.CoreInstanceManager
import app.model.SdkInstance

/** Tells the instance's controller when the app comes to the foreground and when it leaves it. */
internal class ProcessObserver(private val context: Context, private val sdkInstance: SdkInstance) :
    DefaultLifecycleObserver {
    override fun onStart(owner: LifecycleOwner) {
        CoreInstanceManager.getController(sdkInstance).notifyAppOpen(context)
    }

    override fun onStop(owner: LifecycleOwner) {
        CoreInstanceManager.getController(sdkInstance).notifyAppClose(context)
    }
}
