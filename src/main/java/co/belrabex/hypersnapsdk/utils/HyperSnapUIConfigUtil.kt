/*
 * Each call reads the colours from the SDK singleton's current UI config and sets them on the
 * given TextView, so config changes show on the next call.
 */
package co.belrabex.hypersnapsdk.utils

import android.graphics.Color
import android.widget.TextView
import co.belrabex.hypersnapsdk.HyperSnapSDK

/** Applies the UI config's text colours to the SDK's screens. */
class HyperSnapUIConfigUtil private constructor() {
    private fun colors() = HyperSnapSDK.getInstance().hyperSnapSDKConfig.uiConfig?.colors

    /**
     * Color.parseColor throws on a string such as "#12", and runCatching turns that into null, so
     * a missing config, a missing colour or a bad colour leaves the view's colour unchanged.
     */
    private fun TextView.tint(color: String?) {
        color?.let { runCatching { Color.parseColor(it) }.getOrNull() }?.let(::setTextColor)
    }

    fun customiseApiLoadingTitleText(view: TextView) = view.tint(colors()?.titleTextColor)

    fun customiseApiLoadingHintText(view: TextView) = view.tint(colors()?.descriptionTextColor)

    companion object {
        private val instance = HyperSnapUIConfigUtil()

        @JvmStatic
        fun getInstance() = instance
    }
}
