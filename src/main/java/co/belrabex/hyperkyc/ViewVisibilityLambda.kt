/*
 * Makes the given view VISIBLE, since the visible field is fixed at true.
 */
package co.belrabex.hyperkyc

import android.view.View

class ViewVisibilityLambda :
    (View) -> Unit {
    val visible: Boolean = true

    override fun invoke(view: View) {
        view.visibility = if (visible) View.VISIBLE else View.GONE
    }
}
