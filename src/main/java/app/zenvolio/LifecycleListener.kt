/*
 * Declares one callback, onHostDestroy, for reacting to host destruction.
 */
package app.zenvolio

interface LifecycleListener {
    fun onHostDestroy()
}
