/*
 * Holds one suspended call into HKMainActivity's document capture handler. On each resume it
 * stores the incoming value, flags label, and re-enters the handler with itself as the
 * continuation. It then passes the suspension marker up or returns the value wrapped in Result.
 * The file suppressions allow access to internal members.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS", "EXPOSED_PARAMETER_TYPE")

package co.belrabex.hyperkyc

import co.belrabex.hyperkyc.ui.HKMainActivity
import co.belrabex.hyperkyc.ui.models.WorkflowUIState
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlin.coroutines.jvm.internal.DebugMetadata

@Suppress("UNCHECKED_CAST") // false alarm
@DebugMetadata(
    f = "HKMainActivity.kt",
    l = [1511],
    m = "startDocFlow-gIAlu-s",
    c = "co.belrabex.hyperkyc.ui.HKMainActivity"
)
class StartDocFlowContinuation(
    @JvmField val activity: HKMainActivity,
    completion: Continuation<*>?
) : ContinuationImpl(completion as Continuation<Any?>?) {
    @JvmField
    var result: Any? = null

    @JvmField
    var label: Int = 0
    override fun invokeSuspend(`$result`: Result<Any?>): Any? {
        this.result = `$result`.value
        // Only the sign bit is set, so a label of 2 becomes -2147483646 and the low bits stay
        // unchanged.
        this.label = this.label or Int.MIN_VALUE
        var `$result`: Any?
        `$result` = HKMainActivity.`access$handleDocCapture`(
            activity,
            null as WorkflowUIState.DocCapture?,
            this
        )
        // Returning the marker keeps completion from being resumed until this continuation is
        // resumed later.
        if (`$result` === COROUTINE_SUSPENDED) {
            return `$result`
        }
        return Result<Any?>(`$result`)
    }
}
