/*
 * Holds text color, text size, optional typeface and border colors for a block item view, with two
 * border defaults.
 */
package co.belrabex.hyperkyc

import android.graphics.Typeface

data class BlockItemViewConfig(
    val textColor: String,
    val blockTextSize: Int,
    val blockTextTypeFace: Typeface?,
    val activeBorderColor: String,
    val inactiveBorderColor: String = "#1A050552",
    val errorBorderColor: String = "#DD4A46"
)
