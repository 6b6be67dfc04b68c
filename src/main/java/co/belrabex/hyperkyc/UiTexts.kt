package co.belrabex.hyperkyc

import android.view.View
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target

/** The text configured under [key], if any. */
fun valueFor(texts: JsonObject, key: String): JsonElement? = texts.get(key)

/** The element's text when it is a non-empty string. */
fun asStringOrNull(element: JsonElement?): String? =
    element?.takeIf { it.isJsonPrimitive }?.asString?.takeIf { it.isNotEmpty() }

fun forEachView(vararg views: View, action: (View) -> Unit) = views.forEach(action)

/** Loads the image at [url] into [target], which draws it on this view. */
fun View.load(url: String?, target: Target) = Picasso.get().load(url).into(target)
