package co.belrabex.hyperkyc

import co.belrabex.hyperkyc.data.models.result.HyperKycData

import okhttp3.Response

/**
 * Holds the view model so APIData is built only when apiData is called.
 */
internal class ValidateCheckApiDataLambda(
    private val viewModel: Response,
) {
    /** Builds the API data from the captured value. */
    suspend fun apiData(): HyperKycData.APIData =
        HyperKycData.APIData.from(viewModel)
}
