// Stand-in for MoEngage's log adapter interface (MoEngage isn't served).
package wa

import Ea.b_2

/** A log sink: [a] says whether a level is logged, [b] writes one line. */
interface e_2 {
  fun a(logLevel: Int): Boolean

  fun b(logLevel: Int, tag: String, subTag: String, message: String, logData: List<b_2>, throwable: Throwable?)
}
