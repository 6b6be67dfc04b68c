/*
 * Shows a loading screen with a looping animation, styled through HyperSnapUIConfigUtil and
 * UIConfigProvider, and shares the activity-scoped HyperKycViewModel. onViewCreated first resolves
 * the text config map from the fragment arguments, or else from saved instance state, then calls
 * the base class and starts collecting the view model's loading state. onSaveInstanceState writes
 * that map back as two parallel string lists so it survives recreation. onContentReady wires the
 * views and, when the animation reaches its end on a repeat, replays it and sets the loading state
 * to Idle.
 */
package co.belrabex.hyperkyc

import android.os.Bundle
import android.view.View
import androidx.core.view.isVisible
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import co.belrabex.hyperkyc.ui.HyperKycViewModel
import co.belrabex.hyperkyc.ui.models.LoadingUIState
import co.belrabex.hypersnapsdk.utils.HyperSnapUIConfigUtil
import kotlinx.coroutines.launch

class LoadingFragment : BaseFragment(R.layout.hk_fragment_loading) {

    private val viewModel by activityViewModels<HyperKycViewModel>()
    private val binding by viewBindings(HkFragmentLoadingBinding::bind)

    private var textConfigs: Map<String, String>? = null

    override fun onContentReady() {
        logGlobalDebug { "initViews() called" }

        with(binding) {
            // Configure UI elements
            hkLayoutTopBar.ivBack.visibility = View.INVISIBLE

            HyperSnapUIConfigUtil.getInstance().customiseApiLoadingTitleText(tvTitle)
            HyperSnapUIConfigUtil.getInstance().customiseApiLoadingHintText(tvDesc)

            UIConfigProvider.instance.customiseBackButtonIcon(hkLayoutTopBar.ivBack)
            UIConfigProvider.instance.customiseClientLogo(hkLayoutTopBar.ivClientLogo)
            UIConfigProvider.instance.customiseBrandingColor(includeBranding.tvBranding)

            lottieAnimView.playAnimation()
            // Once the animation has looped, restart it and reset the loading state to idle
            lottieAnimView.addAnimatorUpdateListener { animation ->
                if (animation.repeatCount == 1 && animation.animatedFraction == 1f) {
                    lifecycleScope.launch {
                        lottieAnimView.playAnimation()
                        viewModel.loadingState.value = LoadingUIState.Idle
                    }
                }
            }

            includeBranding.llBrandingRoot.isVisible = viewModel.isBrandingEnabled()

            setContentBackground(viewModel.uiConfigState.loadUiConfig()?.backgroundImage)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        logGlobalDebug { "onSaveInstanceState() called with: outState = $outState" }

        // Nothing is saved while textConfigs is null; keys and values come from the same map, so
        // their orders match and can be zipped back in onViewCreated.
        textConfigs?.let { textConfigs ->
            outState.putStringArrayList("textConfigKeys", ArrayList(textConfigs.keys))
            outState.putStringArrayList("textConfigValues", ArrayList(textConfigs.values))
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        logGlobalDebug { "onViewCreated() called with: view = $view, savedInstanceState = $savedInstanceState" }

        // Arguments take priority over saved state, and toMap copies the cast map; if neither
        // source yields a map, textConfigs stays null.
        textConfigs =
            (arguments?.get("textConfigs") as? Map<String, String>)
                ?.toMap()
                ?: run {
                    savedInstanceState?.let { state ->
                        val keys = state.getStringArrayList("textConfigKeys")
                        val values = state.getStringArrayList("textConfigValues")
                        if (keys != null && values != null) {
                            // zip stops at the shorter list, so 3 keys with 2 values keep only the
                            // first 2 pairs; a repeated key keeps its last value.
                            keys.zip(values).toMap()
                        } else null
                    }
                }

        super.onViewCreated(view, savedInstanceState)
        observeLoadingUIStates()
    }

    private fun observeLoadingUIStates() {
        logGlobalDebug { "observeLoadingUIStates() called" }
        lifecycleScope.launch {
            viewModel.loadingState.collect { }
        }
    }
}
