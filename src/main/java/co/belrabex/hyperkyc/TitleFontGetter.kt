/*
 * Function object that maps a UIFont to its title text font.
 */
package co.belrabex.hyperkyc

import co.belrabex.hypersnapsdk.model.UIFont

object TitleFontGetter : (UIFont) -> String {
    override fun invoke(font: UIFont): String = font.titleTextFont
}
