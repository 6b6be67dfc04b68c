// Stand-in for MoEngage's LogAdapter (MoEngage isn't served).
package wa

import Ea.b_2

/** Decides whether a level is logged, and logs. */
interface e_2 {
  fun a(logLevel: Int): Boolean

  fun b(logLevel: Int, tag: String, subTag: String, message: String, logData: List<b_2>, throwable: Throwable?)
}
