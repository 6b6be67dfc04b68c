package co.belrabex.hyperkyc

import app.logging.Logger

object DebugFlags {
    /** Debug output is on when the logger writes debug messages. */
    @JvmStatic
    fun isDebugEnabled(): Boolean = Logger.getInstance().level <= Logger.LogLevel.DEBUG

    /** [color] ("#RGB", "#RRGGBB" or "#AARRGGBB") as a colour int, or null when it is none of these. */
    @JvmStatic
    fun normalizeColor(color: String): Int? {
        val hex = color.trim().removePrefix("#")
        val full = if (hex.length == 3) hex.map { "$it$it" }.joinToString("") else hex
        if (full.length != 6 && full.length != 8) return null
        val value = full.toLongOrNull(16) ?: return null
        return (if (full.length == 6) value or 0xFF000000 else value).toInt()
    }

    /** Runs the logging [block] only while debug logging is on. */
    @JvmStatic
    inline fun log(block: () -> Unit) {
        if (isDebugEnabled()) block()
    }
}
