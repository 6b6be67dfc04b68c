/*
 * Relays each developer-mode status value to the callback. When the value is true, it also records
 * a preferences flag under a fixed key.
 */
package com.renvelia.devicefingerprint

import com.renvelia.devicefingerprint.models.SuspiciousSignalCallback
import com.renvelia.devicefingerprint.tools.PreferencesStore
import io.michaelrocks.paranoid.`Deobfuscator$devicefingerprint$Release`
import kotlinx.coroutines.flow.FlowCollector

internal class DeveloperModeStatusEmitter(
    private val callback: SuspiciousSignalCallback, private val owner: BureauAPIInternal
) : FlowCollector<Boolean> {

    override suspend fun emit(value: Boolean) {
        callback.onDeveloperModeStatusChanged(value)
        // Only true writes. A later false leaves whatever flag was set in place, and the callback
        // always hears the value first.
        if (value) {
            PreferencesStore.putFlag(owner.application, `Deobfuscator$devicefingerprint$Release`.getString(-6847479275574764302L))
        }
    }
}
