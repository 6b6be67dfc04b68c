package co.belrabex.hyperkyc.ui.custom.shimmeringViews

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

fun ShimmeringView.ShimmerAnimationSetupCoroutine(target: Deferred<Unit>) {
    setAnimationSetupCallback(object : ShimmerGradientHelper.AnimationSetupCallback {
        override fun onSetup() {
            // Reached from onSizeChanged, so target is awaited on the main thread without
            // blocking it.
            CoroutineScope(Dispatchers.Main).launch {
                target.await()
            }
        }
    })
}
