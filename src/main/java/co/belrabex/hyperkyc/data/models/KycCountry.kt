package co.belrabex.hyperkyc.data.models

/** A country of the country picker; [selected] marks the user's choice. */
data class KycCountry(val id: String, val name: String, var selected: Boolean = false)
