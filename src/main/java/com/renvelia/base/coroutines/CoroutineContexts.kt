/*
 * Holds lazily created references to the Main, Default and IO dispatchers, and exposes only the
 * Default one publicly as context.
 */
package com.renvelia.base.coroutines

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainCoroutineDispatcher
import kotlin.coroutines.CoroutineContext

class CoroutineContexts {

    private val mainDispatcher: Lazy<MainCoroutineDispatcher> = lazy {
        Dispatchers.Main
    }

    private val defaultContext: Lazy<CoroutineDispatcher> = lazy {
        Dispatchers.Default
    }

    private val ioContext: Lazy<CoroutineDispatcher> = lazy {
        Dispatchers.IO
    }

    /**
     * Delegating to the Lazy fetches Dispatchers.Default on first read and reuses that same
     * instance afterwards.
     */
    val context: CoroutineContext by defaultContext
}
