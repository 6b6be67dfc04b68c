package co.belrabex.hyperkyc

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Suspends until block completes on the main dispatcher, returning its result.
 */
suspend fun runOnMain(
    block: suspend CoroutineScope.() -> Any?
) = withContext(Dispatchers.Main) { block() }

/**
 * Suspends until block completes on the IO dispatcher, returning its result.
 */
suspend fun runOnBackground(
    block: suspend CoroutineScope.() -> Any?
) = withContext(Dispatchers.IO) { block() }
