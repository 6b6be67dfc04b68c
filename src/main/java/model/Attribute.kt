package model

/** A user attribute: its name and value (a string, number, boolean, array or JSON array). */
class Attribute(val name: String, val value: Any)
