package co.belrabex.hyperkyc

import kotlinx.coroutines.CoroutineScope
import logging.AppLogger

internal suspend fun LowMemoryDeleteStateSuspend(
    lifecycleScope: CoroutineScope,
    sdkResultDirProvider: LowMemoryStateHandler
) {
    val logger = AppLogger.getInstance()
    if (!LogLine.finishAndLog(StringBuilder(), logTag(lifecycleScope), " - deleteState: called ", logger, AppLogger.Level.DEBUG)) {
        if (logcatAllowed()) {
            // resolves the tag only; nothing is printed
            logTag(lifecycleScope)
        }
    }
    // Only direct entries are deleted and the directory itself is kept. A null listFiles() result
    // skips deletion.
    sdkResultDirProvider.sdkResultDir
        .run { if(exists()) listFiles()?.forEach { it.delete() } }
}
