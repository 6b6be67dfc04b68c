package co.belrabex.hyperkyc.ui.custom.shimmeringViews

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.runBlocking

fun ShimmeringView.ShimmerAnimationSetupCoroutine(target: Deferred<Unit>) {
    setAnimationSetupCallback(object : ShimmerGradientHelper.AnimationSetupCallback {
        override fun onSetup() {
            // This blocks the calling thread, reached from onSizeChanged, until target completes.
            runBlocking {
                target.await()
            }
        }
    })
}
