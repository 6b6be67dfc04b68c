package co.belrabex.hyperkyc

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext

/**
 * Suspends until block completes on the dispatcher from Jg.e0_2.b(), returning its result.
 */
suspend fun runOnMain(
    block: suspend CoroutineScope.() -> Any?
) = withContext(Jg.e0_2.b(), MainDispatchBlock(block, null))

/**
 * Suspends until block completes on the dispatcher from Jg.e0_2.c(), returning its result.
 */
suspend fun runOnBackground(
    block: suspend CoroutineScope.() -> Any?
) = withContext(Jg.e0_2.c(), BackgroundDispatchBlock(block, null))
