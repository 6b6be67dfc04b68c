package app.time

/**
 * Provides the current value of the system's high-resolution time source.
 */
object Clock {

    /**
     * @return the current value returned by [System.nanoTime], in nanoseconds
     */
    fun nanoTime(): Long = System.nanoTime()
}
