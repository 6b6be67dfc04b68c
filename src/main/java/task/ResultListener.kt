package task

/**
 * Generic listener type for the result of a task.
 */
public interface ResultListener<TResult>
