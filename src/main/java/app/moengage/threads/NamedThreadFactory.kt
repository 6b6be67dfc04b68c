/*
 * Creates threads named from a fixed tag and a counter starting at 1, such as tag-1 then tag-2;
 * the atomic counter keeps numbers distinct across calling threads.
 */
package app.moengage.threads

import java.util.concurrent.ThreadFactory
import java.util.concurrent.atomic.AtomicInteger

class NamedThreadFactory private constructor(private val tag: String) : ThreadFactory {

    private val threadCount = AtomicInteger(1)

    companion object Factory {
        fun create(tag: String) = NamedThreadFactory(tag)
    }

    override fun newThread(runnable: Runnable): Thread {
        return Thread(runnable, buildThreadName(tag, threadCount.getAndIncrement()))
    }
}
