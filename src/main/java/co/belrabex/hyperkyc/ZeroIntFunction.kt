package co.belrabex.hyperkyc

import kotlin.jvm.internal.Lambda

object ZeroIntFunction : Lambda<Any?>(1), (Any?) -> Any? {
    /**
     * Always returns 0; throws ClassCastException when value is not a Number.
     */
    override fun invoke(
        value: Any?
    ): Any? {
        (value as Number).toInt()
        return 0
    }
}
