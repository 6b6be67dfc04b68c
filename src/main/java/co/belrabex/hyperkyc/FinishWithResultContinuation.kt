// ContinuationImpl is internal to the Kotlin standard library
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package co.belrabex.hyperkyc

import co.belrabex.hyperkyc.data.models.result.HyperKycData
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

/**
 * Continuation passed to performFinishReview; invokeSuspend stores the resumed result and
 * re-enters that function with only this object, so its other arguments are null or false.
 */
internal class FinishWithResultContinuation(completion: Continuation<Any?>?) :  ContinuationImpl(completion) {
    var scope: CoroutineScope? = null

    var activity: BaseActivity? = null

    var kycData: HyperKycData? = null

    var message: String? = null

    var resultCode: Int? = null

    var status: String? = null

    var finished: Boolean = false

    var result: Any? = null

    var resultState: Int = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result

        // Sets only the sign bit and keeps the rest, e.g. 2 becomes -2147483646.
        this.resultState = this.resultState or Integer.MIN_VALUE

        return performFinishReview(null, null, null, null, null, this, null, false, false)
    }
}
