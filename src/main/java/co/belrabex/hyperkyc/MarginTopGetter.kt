/*
 * A reusable function object that returns a margin's top value, which may be null.
 */
package co.belrabex.hyperkyc

import co.belrabex.hyperkyc.utils.extensions.Margin

object MarginTopGetter : (Margin) -> Int? {
    override fun invoke(margin: Margin): Int? = margin.top
}
