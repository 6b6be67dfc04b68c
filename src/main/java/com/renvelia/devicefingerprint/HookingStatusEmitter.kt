/*
 * Sends each hooking status value to the callback. A true value also persists a preferences flag
 * under a fixed key.
 */
package com.renvelia.devicefingerprint

import com.renvelia.devicefingerprint.models.SuspiciousSignalCallback
import com.renvelia.devicefingerprint.tools.PreferencesStore
import io.michaelrocks.paranoid.`Deobfuscator$devicefingerprint$Release`
import kotlinx.coroutines.flow.FlowCollector

internal class HookingStatusEmitter(
    private val callback: SuspiciousSignalCallback,
    private val owner: BureauAPIInternal
) : FlowCollector<Boolean> {

    override suspend fun emit(value: Boolean) {
        callback.onHookingStatusChanged(value)
        // Nothing is written for false, so the flag is never cleared by this emitter. Notification
        // happens before the write.
        if (value) {
            PreferencesStore.putFlag(owner.application, `Deobfuscator$devicefingerprint$Release`.getString(-6847471935475655438L))
        }
    }
}
