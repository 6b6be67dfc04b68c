package com.renvelia.behavioural

import com.renvelia.devicefingerprint.usecases.IOCoroutineDispatcher

/** Sets the members that DataCollectorComponent injects into [BehaviouralDataMetrics]. */
object BehaviouralInjector {
    @JvmStatic
    @JvmName("injectIoDispatcher")
    internal fun injectIoDispatcher(instance: BehaviouralDataMetrics, ioDispatcher: IOCoroutineDispatcher) {
        instance.coroutineScopeIO = ioDispatcher
    }
}
