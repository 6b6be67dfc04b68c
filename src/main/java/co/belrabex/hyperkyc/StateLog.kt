package co.belrabex.hyperkyc

import app.logging.Logger

/** Debug line of [owner]'s state handling. */
fun dLog(owner: Any, message: String) {
    Logger.getInstance().log(Logger.LogLevel.DEBUG, "${owner.javaClass.simpleName} - $message")
}

/** Error line of [owner]'s state handling, with the failure's message. */
fun eLog(owner: Any, message: String, t: Throwable?) {
    Logger.getInstance().log(Logger.LogLevel.ERROR, "${owner.javaClass.simpleName} - $message ${t?.localizedMessage ?: ""}")
}
