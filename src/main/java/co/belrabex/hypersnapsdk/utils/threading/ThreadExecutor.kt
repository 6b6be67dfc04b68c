/*
 * One process-wide Executor backed by a single worker thread, so submitted tasks run one at a time
 * in the order they were submitted.
 */
package co.belrabex.hypersnapsdk.utils.threading

import java.util.concurrent.Executor
import java.util.concurrent.Executors

/** The SDK's background thread for saving pictures. */
class ThreadExecutor private constructor() : Executor {
    /**
     * This is private, so execute is the only way in, and no caller can shut it down.
     */
    private val pool = Executors.newSingleThreadExecutor()
    override fun execute(command: Runnable) = pool.execute(command)

    companion object {
        private val instance = ThreadExecutor()
        @JvmStatic fun getInstance() = instance
    }
}
