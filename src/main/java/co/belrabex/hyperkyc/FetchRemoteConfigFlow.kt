package co.belrabex.hyperkyc

import co.belrabex.hyperkyc.core.hv.models.HSRemoteConfig
import co.belrabex.hyperkyc.data.network.NetworkRepo
import co.belrabex.hyperkyc.ui.HyperKycViewModel
import co.belrabex.hyperkyc.ui.models.NetworkUIState
import kotlinx.coroutines.flow.FlowCollector

/**
 * The app's remote config for the view model's workflow (a running prefetch's, else the server's):
 * Loading, then Success, null when the server has none, Failed or NetworkFailure.
 */
internal suspend fun FlowCollector<NetworkUIState<HSRemoteConfig>?>.FetchRemoteConfigFlow(viewModel: HyperKycViewModel) {
    emit(NetworkUIState.Loading)
    emit(viewModel.networkState {
        val response = NetworkRepo.prefetchRemoteConfigDeferred?.await()
            ?: NetworkRepo.fetchRemoteConfig(viewModel.baseParams.appId!!, viewModel.getApplication<android.app.Application>().cacheDir)
        when (response.statusCode) {
            200 -> viewModel.gson.fromJson(response.body, HSRemoteConfig::class.java)
            404 -> null
            else -> error("fetchRemoteConfig failed: HTTP ${response.statusCode}")
        }
    })
}
