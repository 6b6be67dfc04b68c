package co.belrabex.hyperkyc

import co.belrabex.hyperkyc.data.models.result.HyperKycData

import kh.F_2

/**
 * Holds the view model so APIData is built only when apiData is called.
 */
internal class ValidateCheckApiDataLambda(
    private val viewModel: F_2,
) {
    /** Builds the API data from the captured value. */
    suspend fun apiData(): HyperKycData.APIData =
        HyperKycData.APIData.from(viewModel)
}
