// Stand-in for paranoid's generated string table of the base module (can't be had): decodes nothing.
package io.michaelrocks.paranoid

/** Gives each hidden-string id a distinct placeholder; the real text is unknown. */
object `Deobfuscator$base$Release` {
  @JvmStatic fun getString(id: Long): String = "base#$id"
}
