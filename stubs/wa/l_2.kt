// Stand-in for MoEngage's Logger (MoEngage isn't served).
package wa

/** A module's logger: hands each message to the adapters that take its level. */
class l_2 private constructor(val tag: String, val subTag: String, val adapters: Set<e_2>) {

  fun log(logLevel: Int, throwable: Throwable? = null, message: () -> String) {
    for (adapter in adapters) {
      if (adapter.a(logLevel)) adapter.b(logLevel, tag, subTag, message(), emptyList(), throwable)
    }
  }

  companion object e {
    fun h(tag: String, subTag: String, adapters: Set<e_2>): l_2 = l_2(tag, subTag, adapters)
  }
}
