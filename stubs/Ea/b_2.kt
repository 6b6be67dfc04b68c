// Stand-in for MoEngage's LogData (MoEngage isn't served).
package Ea

/** A named value logged with a message. */
class b_2(val key: String, val value: Any?)
