/*
 * Resumes a suspended startProcessing call on the view model: invokeSuspend stores the delivered
 * value and re-enters startProcessing, passing itself as the continuation; the file-level
 * suppression is needed because ContinuationImpl is internal to the Kotlin standard library.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package co.belrabex.hyperkyc

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

class StartProcessingContinuation(private val viewModel: VideoStatementV2VM, completion: Continuation<Any?>?) : ContinuationImpl(completion) {
    var result: Any? = null
    var labelState: Int = 0
    var savedViewModel : VideoStatementV2VM?= null
    var isFinished: Boolean = false

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result.value
        // Sign bit marks the call as a resumption rather than a fresh start
        labelState = labelState or Int.MIN_VALUE
        // Returns whatever startProcessing returns, so a further suspension propagates back to the
        // resumer.
        return viewModel.startProcessing(null, null, null, null, 0L, 0L, false, null, null, this)
    }
}
