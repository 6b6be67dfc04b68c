/*
 * Exposes a UIFont's descriptionTextFont as a plain function from font to string.
 */
package co.belrabex.hyperkyc

import co.belrabex.hypersnapsdk.model.UIFont

object DescriptionFontGetter : (UIFont) -> String by { it.descriptionTextFont }
