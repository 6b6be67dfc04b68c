/*
 * Reports each debugger status value to the callback. A true value also sets a preferences flag
 * under a fixed key.
 */
package com.renvelia.devicefingerprint

import com.renvelia.devicefingerprint.models.SuspiciousSignalCallback
import com.renvelia.devicefingerprint.tools.PreferencesStore
import io.michaelrocks.paranoid.`Deobfuscator$devicefingerprint$Release`
import kotlinx.coroutines.flow.FlowCollector

internal class DebuggerStatusEmitter(
    private val callback: SuspiciousSignalCallback, private val owner: BureauAPIInternal
) : FlowCollector<Boolean> {

    override suspend fun emit(value: Boolean) {
        callback.onDebuggerStatusChanged(value)
        // False values skip the store entirely, so this emitter never resets the flag. The
        // callback is invoked before the write.
        if (value) {
            PreferencesStore.putFlag(owner.application, `Deobfuscator$devicefingerprint$Release`.getString(-6847468593991099150L))
        }
    }
}
