/*
 * Holds one instance's in-app listeners and its failure flag. The setters are the only way to
 * change the self-handled listener, the callback or the flag. Readers such as InAppUtils and the
 * action handler read these fields directly.
 */
package app.inapp.repository

import app.model.SdkInstance
import java.util.concurrent.CopyOnWriteArrayList
import listeners.InAppLifecycleListener
import listeners.SelfHandledInAppCallback
import listeners.SelfHandledListener

/** The in-app state of one instance: the app's listeners and whether showing a view failed. */
class CoreInstance(private val sdkInstance: SdkInstance) {
    /**
     * A copy-on-write list, so listeners can be added while another thread iterates it to send
     * dismiss calls.
     */
    val lifecycleListeners: MutableList<InAppLifecycleListener> = CopyOnWriteArrayList()

    var listener: SelfHandledListener? = null
        private set
    var callback: SelfHandledInAppCallback? = null
        private set
    /**
     * Volatile, so a failure set on one thread is seen by the next canProcessInApp check on
     * another thread.
     */
    @Volatile
    var hasFailed = false
        private set

    fun setSelfHandledListener(listener: SelfHandledListener?) {
        this.listener = listener
    }

    fun setSelfHandledCallback(callback: SelfHandledInAppCallback?) {
        this.callback = callback
    }

    fun setFailed(failed: Boolean) {
        hasFailed = failed
    }
}
