package co.belrabex.hypersnapsdk.model

/** The UI config's font names for titles and descriptions. */
data class UIFont(val titleTextFont: String = "", val descriptionTextFont: String = "")
