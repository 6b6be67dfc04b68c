package models

import android.widget.ImageView

/** A text read out for a view (content description). */
class Accessibility(private val text: String?) {
    fun text(): String? = text
}

/** A widget of a card: its index in the card, type ("image", "text") and content (URL or text). */
open class Widget(private val id: Int, private val type: String, private val content: String, private val accessibility: Accessibility?) {
    fun id() = id
    fun type() = type
    fun content() = content
    fun accessibility() = accessibility
}

class ImageWidget(id: Int, content: String, accessibility: Accessibility?, private val scaleType: ImageView.ScaleType) :
    Widget(id, "image", content, accessibility) {
    fun scaleType() = scaleType
}

/** A card and the deep link it opens when tapped. */
class Card(private val id: Int, private val widgets: List<Widget>, val deepLink: String? = null) {
    fun id() = id
    fun widgets() = widgets
}

class LayoutStyle(val backgroundColor: String?)

class HeaderStyle(val appNameColor: String?)

class DismissCta(val text: String)

/** A template state: its style, cards and whether the header shows. */
open class TemplateLayout(private val layoutStyle: LayoutStyle?, private val cards: List<Card>, private val isHeaderEnabled: Boolean) {
    fun layoutStyle() = layoutStyle
    fun cards() = cards
    fun isHeaderEnabled() = isHeaderEnabled
}

class CollapsedTemplate(layoutStyle: LayoutStyle?, cards: List<Card>, isHeaderEnabled: Boolean) :
    TemplateLayout(layoutStyle, cards, isHeaderEnabled)

class ExpandedTemplate(layoutStyle: LayoutStyle?, cards: List<Card>, isHeaderEnabled: Boolean) :
    TemplateLayout(layoutStyle, cards, isHeaderEnabled)

/** A rich-push template: its collapsed and expanded states, asset colour, header style and dismiss button. */
class Template(
    private val collapsedTemplate: TemplateLayout?,
    private val expandedTemplate: TemplateLayout?,
    private val assetColor: String,
    private val headerStyle: HeaderStyle?,
    private val dismissCta: DismissCta?
) {
    fun collapsedTemplate() = collapsedTemplate
    fun expandedTemplate() = expandedTemplate
    fun assetColor() = assetColor
    fun headerStyle() = headerStyle
    fun dismissCta() = dismissCta
}
