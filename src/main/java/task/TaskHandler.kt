package task

import app.model.SdkInstance
import app.moengage.threads.NamedThreadFactory
import app.moengage.threads.buildTag
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

/**
 * Runs an instance's tasks: async tasks on a pool, the others in order on a single thread.
 * A failing task is logged and does not stop the ones after it.
 */
class TaskHandler(private val sdkInstance: SdkInstance) {
    private val key = sdkInstance.instanceInfo.instanceId
    private val serial: ExecutorService =
        Executors.newSingleThreadExecutor(NamedThreadFactory.create(buildTag("Serial", key)))
    private val pool: ExecutorService =
        Executors.newCachedThreadPool(NamedThreadFactory.create(buildTag("Async", key)))

    fun execute(task: Task) {
        submit(task)
    }

    fun submit(task: Task): Future<*> =
        (if (task.isAsyncTask) pool else serial).submit {
            try {
                task.block()
            } catch (t: Throwable) {
                sdkInstance.logger.log(1, t) { "TaskHandler ${task.name} : " }
            }
        }
}
