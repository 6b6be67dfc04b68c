package co.belrabex.hyperkyc

import android.content.Context
import android.graphics.Color
import android.util.DisplayMetrics
import android.util.TypedValue

import java.util.regex.Pattern

/**
 * Converts dp to px for the current context resources.
 */
fun Context.dpToPx(dp: Float): Int = (resources.displayMetrics.densityDpi / 160f * dp).toInt()

/**
 * Converts dp to px using this display metrics instance.
 */
fun DisplayMetrics.dpToPx(dp: Float): Float = TypedValue.applyDimension(
    TypedValue.COMPLEX_UNIT_DIP,
    dp,
    this
)

/**
 * Converts a positive px value to dp (densityDpi / 160 px per dp); other values are returned
 * unchanged.
 */
fun DisplayMetrics.pxToDp(px: Float): Float {
    // Example: 320 px at densityDpi 320 gives 160; zero and negative values pass through.
    return if (px > 0) px / (densityDpi / 160f) else px
}

/**
 * Validates whether this string is a '#'-prefixed 6 or 8 digit hex color; null or blank is not.
 */
fun String?.isValidHexColor(): Boolean {
    if (isNullOrBlank()) return false
    // Color.parseColor reads the 8-digit form as alpha first, then red, green and blue.
    val hexPattern = Pattern.compile("^#(?:[\\da-fA-F]{6}|[\\da-fA-F]{8})$")
    return hexPattern.matcher(this).matches()
}

/**
 * Parses the string into a color int when it is a valid hex color.
 */
fun String.parseHexColor(): Int? = if (isValidHexColor()) Color.parseColor(this) else null
