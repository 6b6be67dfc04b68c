package task

/** A named piece of work; async tasks run in parallel, the others one after another. */
class Task(val name: String, val isAsyncTask: Boolean, val block: () -> Unit)
