package co.belrabex.hypersnapsdk.model

/** The UI config's font weights for titles and descriptions. */
data class UIFontWeight(val titleTextWeight: String = "", val descriptionTextWeight: String = "")
