package co.belrabex.hyperkyc

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object CoroutineRunner {
    suspend fun <T> runOnIO(block: suspend () -> T): T = withContext(Dispatchers.IO) { block() }

    suspend fun <T> runOnMain(block: suspend () -> T): T = withContext(Dispatchers.Main) { block() }
}
