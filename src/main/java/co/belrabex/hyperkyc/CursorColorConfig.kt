/*
 * Holds a cursor colour string and a cursor width for styling.
 */
package co.belrabex.hyperkyc

internal class CursorColorConfig(
    val cursorColor: String,
    val cursorWidth: Int,
)
