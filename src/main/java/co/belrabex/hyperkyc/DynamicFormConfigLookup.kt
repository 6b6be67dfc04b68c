package co.belrabex.hyperkyc

import co.belrabex.hypersnapsdk.HyperSnapSDK

/**
 * The UI config a workflow loaded (handed to HyperSnapSDK), kept across recreation by
 * LowMemoryStateHandler.storeUIConfig.
 */
class DynamicFormConfigLookup(
    backgroundImage: String? = null,
    colors: HyperSnapSDK.UIConfig.Colors? = null
) : HyperSnapSDK.UIConfig(backgroundImage, colors)
