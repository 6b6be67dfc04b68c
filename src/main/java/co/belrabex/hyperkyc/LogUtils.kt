package co.belrabex.hyperkyc

import app.logging.Logger

object LogUtils {
    /** Appends [text] and [suffix] to [builder] and logs it at [level]; returns whether it was logged. */
    @JvmStatic
    fun appendAndLog(builder: StringBuilder, text: String, suffix: String, logger: Logger, level: Logger.LogLevel): Boolean =
        logger.log(level, builder.append(text).append(suffix).toString())

    /** [appendAndLog] with no suffix. */
    @JvmStatic
    fun appendAndLog(builder: StringBuilder, text: String, logger: Logger, level: Logger.LogLevel): Boolean =
        appendAndLog(builder, text, "", logger, level)
}

/** Logs a call, tagged with the caller's class name. */
internal fun Any.logCall(message: String) = Logger.getInstance().log(Logger.LogLevel.DEBUG, javaClass.simpleName + message)
