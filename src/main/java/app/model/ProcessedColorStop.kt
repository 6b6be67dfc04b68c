/*
 * Holds an optional color integer and an optional float position for a stop.
 */
package app.model

internal data class ProcessedColorStop(
    var color: Int? = null,
    val position: Float? = null
)
