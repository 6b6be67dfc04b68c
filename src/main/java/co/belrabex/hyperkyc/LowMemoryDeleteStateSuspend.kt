/*
 * Logs the call, then deletes the files directly inside the result directory; non-empty
 * subdirectories stay, because delete fails on them.
 */
package co.belrabex.hyperkyc

import kotlinx.coroutines.CoroutineScope

internal suspend fun LowMemoryDeleteStateSuspend(
    lifecycleScope: CoroutineScope,
    sdkResultDirProvider: LowMemoryStateHandler
) {
    dLog(lifecycleScope, "deleteState: called")
    sdkResultDirProvider.sdkResultDir
        .run { if(exists()) listFiles()?.forEach { it.delete() } }
}
