/*
 * A no-argument action that shows a dialog on the activity, creating a new DialogFragmentFactory
 * on every call.
 */
package co.belrabex.hyperkyc.ui

import co.belrabex.hyperkyc.ButtonCellItem
import co.belrabex.hyperkyc.DialogFragmentFactory

internal class ShowDialogAction(private val activity: HKMainActivity): () -> Unit {
    override fun invoke() {
        ButtonCellItem.showDialog(activity, dialogFragment = DialogFragmentFactory())
    }

}
