/*
 * Builds loggers filtered by MoEngageLogAdapter, with one default logger created lazily on first
 * use.
 */
package app.moengage.plugin

import wa.l_2

internal fun getDefaultLogger(): l_2 = loggerLazy.value

private val loggerLazy = lazy {
    createLogger("MoEPluginBase_5.1.0_", "")
}

fun createLogger(
    tag: String,
    subtag: String,
): l_2 = l_2.e.h(tag, subtag, setOf(MoEngageLogAdapter()))
