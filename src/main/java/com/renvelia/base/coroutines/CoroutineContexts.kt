package com.renvelia.base.coroutines

import Jg.J_2
import Jg.M0_2
import Jg.e0_2
import of.m_2
import kotlin.coroutines.CoroutineContext

class CoroutineContexts {

    /**
     * Each value below is built only on first read, through its own Lazy.
     */
    private val mainDispatcher: Lazy<M0_2> = m_2.a {
        e0_2.c()
    }

    private val defaultContext: Lazy<J_2> = m_2.a {
        e0_2.b()
    }

    private val ioContext: Lazy<J_2> = m_2.a {
        e0_2.a()
    }

    /**
     * Delegating to the Lazy means the default context is fetched on first access.
     */
    val context: CoroutineContext by defaultContext
}
