package app.exception

/** A request the server answered with a failure. */
class ApiFailureException(message: String) : Exception(message)
