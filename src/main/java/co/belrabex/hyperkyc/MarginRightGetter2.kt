/*
 * Function object that extracts the right value from a Margin.
 */
package co.belrabex.hyperkyc

import co.belrabex.hyperkyc.utils.extensions.Margin

object MarginRightGetter2 : (Margin) -> Int {
    override fun invoke(margin: Margin): Int {
        return margin.right
    }
}
