/*
 * Stateless function object that reads the left value of a Margin.
 */
package co.belrabex.hyperkyc

import co.belrabex.hyperkyc.utils.extensions.Margin

object MarginLeftGetter : (Margin) -> Int {
    override fun invoke(margin: Margin): Int = margin.left
}
