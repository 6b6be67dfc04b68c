package co.belrabex.hyperkyc

object ThrowableMessages {
    /** [prefix] followed by [error]'s class and message. */
    fun build(error: Throwable, prefix: StringBuilder): String? = prefix.append(error).toString()
}
