package exception

/** An SDK operation that can't be carried out in the instance's current state. */
class SdkException(message: String) : Exception(message)
