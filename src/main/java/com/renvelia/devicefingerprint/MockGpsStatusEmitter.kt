/*
 * Forwards each mock-GPS status value to the callback. For true values, it also sets a preferences
 * flag under a fixed key.
 */
package com.renvelia.devicefingerprint

import com.renvelia.devicefingerprint.models.SuspiciousSignalCallback
import com.renvelia.devicefingerprint.tools.PreferencesStore
import io.michaelrocks.paranoid.`Deobfuscator$devicefingerprint$Release`
import kotlinx.coroutines.flow.FlowCollector

internal class MockGpsStatusEmitter(
    private val callback: SuspiciousSignalCallback, private val owner: BureauAPIInternal
) : FlowCollector<Boolean> {

    override suspend fun emit(value: Boolean) {
        callback.onMockGpsStatusChanged(value)
        // A false value writes nothing, so a flag set earlier stays. The callback is always called
        // before the store.
        if (value) {
            PreferencesStore.putFlag(owner.application, `Deobfuscator$devicefingerprint$Release`.getString(-6847471858166244110L))
        }
    }
}
