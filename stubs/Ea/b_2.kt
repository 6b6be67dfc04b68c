// Stand-in for MoEngage's structured log data item (MoEngage isn't served).
package Ea

/** A key and value attached to a log line. */
class b_2(val key: String, val value: Any?)
