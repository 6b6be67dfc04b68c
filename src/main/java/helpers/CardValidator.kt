package helpers

import app.logging.Logger
import models.Card

/** Checks a card has what its template needs. */
class CardValidator(private val logger: Logger) {
    /** An image-banner-text card needs an image (widget 0) and a header or message text (1 or 2). */
    fun isValidImageBannerTextCard(card: Card): Boolean {
        val widgets = card.widgets()
        val valid = widgets.any { it.id() == 0 && it.type() == "image" } &&
            widgets.any { (it.id() == 1 || it.id() == 2) && it.type() == "text" && it.content().isNotBlank() }
        if (!valid) logger.log(2) { "RichPush_6.2.0_CardValidator isValidImageBannerTextCard() : invalid card ${card.id()}" }
        return valid
    }
}
