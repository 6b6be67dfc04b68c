package co.belrabex.hyperkyc

import kotlin.jvm.internal.Lambda

object ZeroIntFunction : Lambda<Any?>(1), (Any?) -> Any? {
    /**
     * Always returns 0; throws ClassCastException when p1 is not a Number.
     */
    override fun invoke(
        p1: Any?
    ): Any? {
        (p1 as Number).toInt()
        return 0
    }
}
