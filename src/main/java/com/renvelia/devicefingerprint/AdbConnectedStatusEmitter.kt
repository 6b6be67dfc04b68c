/*
 * Forwards each ADB-connected status value to the suspicious-signal callback. When the value is
 * true, it also sets a flag in the application's preferences under a fixed key.
 */
package com.renvelia.devicefingerprint

import com.renvelia.devicefingerprint.models.SuspiciousSignalCallback
import com.renvelia.devicefingerprint.tools.PreferencesStore
import io.michaelrocks.paranoid.`Deobfuscator$devicefingerprint$Release`
import kotlinx.coroutines.flow.FlowCollector

internal class AdbConnectedStatusEmitter(
    private val callback: SuspiciousSignalCallback, private val owner: BureauAPIInternal
) : FlowCollector<Boolean> {

    override suspend fun emit(value: Boolean) {
        callback.onADBConnectedStatusChanged(value)
        // A false value writes nothing, so this emitter never clears the flag. The callback runs
        // first, so it fires even if the flag write fails.
        if (value) {
            PreferencesStore.putFlag(owner.application, `Deobfuscator$devicefingerprint$Release`.getString(-6847468495206851342L))
        }
    }
}
