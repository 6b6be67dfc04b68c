package model

/** A device attribute's name and its value as stored. */
data class AttributeSnapshot(val name: String, val value: String)
