package exceptions

/** A request built with settings that don't fit together. */
class InvalidRequestException(message: String) : Exception(message)
