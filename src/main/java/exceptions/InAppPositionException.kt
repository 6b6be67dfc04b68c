package exceptions

/** A nudge position that the view can't place. */
class InAppPositionException(message: String) : Exception(message)
