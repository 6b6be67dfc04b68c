package utils

/** Runs work on the main thread. */
object Dispatcher {
    fun runOnMainThread(block: () -> Unit) = executeOnMainThread(block)
}
