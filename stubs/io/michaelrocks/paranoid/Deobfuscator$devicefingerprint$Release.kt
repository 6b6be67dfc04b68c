// Stand-in for paranoid's generated string table of the devicefingerprint module (can't be had): decodes nothing.
package io.michaelrocks.paranoid

/** Gives each hidden-string id a distinct placeholder; the real text is unknown. */
object `Deobfuscator$devicefingerprint$Release` {
  @JvmStatic fun getString(id: Long): String = "devicefingerprint#$id"
}
