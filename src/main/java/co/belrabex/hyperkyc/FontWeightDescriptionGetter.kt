/*
 * Maps a UIFontWeight to its descriptionTextWeight string, usable as a plain function value.
 */
package co.belrabex.hyperkyc

import co.belrabex.hypersnapsdk.model.UIFontWeight

internal object FontWeightDescriptionGetter : (UIFontWeight) -> String {
    override fun invoke(fontWeight: UIFontWeight): String {
        return fontWeight.descriptionTextWeight
    }
}
