package interceptor

/** A step a network request passes through before and after it is sent. */
interface Interceptor
