/*
 * Holds one suspended call into HKWebCoreActivity's barcode flow. On each resume it stores the
 * incoming value, flags label, and re-enters the flow with itself as the continuation. It then
 * passes the suspension marker up or returns the value wrapped in Result. The file suppressions
 * allow access to the internal Result.value and ContinuationImpl.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS")

package co.belrabex.hyperkyc

import co.belrabex.hyperkyc.ui.models.WorkflowUIState
import co.belrabex.hyperkyc.webCore.ui.HKWebCoreActivity
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlin.coroutines.jvm.internal.DebugMetadata

@Suppress("UNCHECKED_CAST") // false alarm
@DebugMetadata(
    f = "HKWebCoreActivity.kt",
    l = [1145],
    m = "startBarcodeFlow-gIAlu-s",
    c = "co.belrabex.hyperkyc.webCore.ui.HKWebCoreActivity"
)
class StartBarcodeFlowContinuation(
    @JvmField val activity: HKWebCoreActivity,
    completion: Continuation<*>?
) : ContinuationImpl(completion as Continuation<Any?>?) {
    @JvmField
    var result: Any? = null

    @JvmField
    var label: Int = 0
    override fun invokeSuspend(`$result`: Result<Any?>): Any? {
        this.result = `$result`.value;
        // Only the sign bit is set, so a label of 1 becomes -2147483647 and the low bits stay
        // unchanged.
        this.label = this.label or Int.MIN_VALUE;
        var `$result`: Any?
        `$result` = HKWebCoreActivity.`access$startBarcodeFlow`(
            activity,
            null as WorkflowUIState.BarcodeCapture?,
            this
        );
        // Returning the marker tells the resume machinery that the coroutine is still suspended,
        // so completion is not resumed yet.
        if (`$result` === COROUTINE_SUSPENDED) {
            return `$result`
        }
        return Result<Any?>(`$result`)
    }
}
