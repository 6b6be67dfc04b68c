package co.belrabex.hyperkyc

/** How the hidden input of a blocks view takes text: whether it is enabled and its input type. */
data class BlockEditTextConfig(
    val enabled: Boolean,
    val inputType: Int,
)
