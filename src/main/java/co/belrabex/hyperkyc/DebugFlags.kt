package co.belrabex.hyperkyc

import app.logging.Logger

object DebugFlags {
    /** Debug output is on when the logger writes debug messages. */
    @JvmStatic
    fun isDebugEnabled(): Boolean = Logger.getInstance().level <= Logger.LogLevel.DEBUG
}
