/*
 * Suspends until HyperSnapSDK reports it is initialised, checking once every delayMillis, with no
 * time limit.
 */
package co.belrabex.hyperkyc

import co.belrabex.hypersnapsdk.HyperSnapSDK
import kotlinx.coroutines.delay

class WaitForHyperSnapSdkInit(private val delayMillis: Long) {

    suspend operator fun invoke() {
        while (!HyperSnapSDK.isInitialised()) {
            delay(delayMillis)
        }
    }
}
