package logging

/** One log line sent to the server: its level, message and time. */
class RemoteLog(val level: String, val message: String, val time: Long)
