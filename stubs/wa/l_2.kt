// Stand-in for MoEngage's logger (MoEngage isn't served).
package wa

/** A logger for one tag and sub-tag that writes through its adapters. */
class l_2 private constructor(val tag: String, val subTag: String, val adapters: Set<e_2>) {
  companion object e {
    fun h(tag: String, subTag: String, adapters: Set<e_2>): l_2 = l_2(tag, subTag, adapters)
  }
}
