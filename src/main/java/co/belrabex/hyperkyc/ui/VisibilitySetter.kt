/*
 * Shows a view, or hides it with GONE so it takes no layout space.
 */
package co.belrabex.hyperkyc.ui

import android.view.View

internal class VisibilitySetter(private val visible: Boolean):(View) -> Unit {
    override fun invoke(it: View) {
        it.visibility = if (visible) View.VISIBLE else View.GONE
    }
}
