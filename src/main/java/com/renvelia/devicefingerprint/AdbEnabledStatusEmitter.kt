/*
 * Passes each ADB-enabled status value to the callback. For true values only, it also sets a
 * preferences flag under a fixed key.
 */
package com.renvelia.devicefingerprint

import com.renvelia.devicefingerprint.models.SuspiciousSignalCallback
import com.renvelia.devicefingerprint.tools.PreferencesStore
import io.michaelrocks.paranoid.`Deobfuscator$devicefingerprint$Release`
import kotlinx.coroutines.flow.FlowCollector

internal class AdbEnabledStatusEmitter(
    private val callback: SuspiciousSignalCallback, private val owner: BureauAPIInternal
) : FlowCollector<Boolean> {

    override suspend fun emit(value: Boolean) {
        callback.onADBEnabledStatusChanged(value)
        // A false value neither calls the store nor removes an earlier flag. The callback is
        // notified before the flag is written.
        if (value) {
            PreferencesStore.putFlag(owner.application, `Deobfuscator$devicefingerprint$Release`.getString(-6847443721835488014L))
        }
    }
}
