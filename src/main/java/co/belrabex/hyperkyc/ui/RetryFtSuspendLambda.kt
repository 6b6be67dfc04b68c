package co.belrabex.hyperkyc.ui

import co.belrabex.hyperkyc.data.models.result.HyperKycData

// Body of the coroutine launched from HKMainActivity.retryFT
private fun retryFtSuspendLambda(it: HKMainActivity, t: String, u: HyperKycData, s: Int?, m: String?, sh: Boolean, sk: Boolean) {
    // Passes every argument unchanged and in order to retryFT.
    it.retryFT(t, u, s, m, sh, sk)
}
