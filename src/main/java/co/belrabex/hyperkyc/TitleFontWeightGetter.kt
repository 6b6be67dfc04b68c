package co.belrabex.hyperkyc

/** Returns the title text weight of a font weight config. */
object TitleFontWeightGetter : (co.belrabex.hypersnapsdk.model.UIFontWeight) -> String {
    /**
     * Returns the title weight as stored, with no default applied.
     */
    override fun invoke(weight: co.belrabex.hypersnapsdk.model.UIFontWeight) = weight.titleTextWeight
}
