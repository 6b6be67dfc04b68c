package co.belrabex.hyperkyc

import android.app.Activity
import android.app.AlertDialog

/**
 * Explains a denied permission. Texts come from the page's text config ("title", "message",
 * "actionButtonText", "cancelButtonText"), else plain defaults. The action button goes to
 * [ActionListener.onActionClick]; cancel (button, or back when [cancelable]) to
 * [ActionListener.onCancel].
 */
class PermissionDialog {
    fun show(
        permission: String,
        textConfig: Map<String, String>?,
        activity: Activity,
        listener: ActionListener,
        cancelable: Boolean,
        showCancel: Boolean
    ): AlertDialog {
        val name = permission.substringAfterLast('.').lowercase().replace('_', ' ')
        val builder = AlertDialog.Builder(activity)
            .setTitle(textConfig?.get("title") ?: "Permission required")
            .setMessage(textConfig?.get("message") ?: "Allow $name to continue")
            .setCancelable(cancelable)
            .setPositiveButton(textConfig?.get("actionButtonText") ?: "Allow") { _, _ -> listener.onActionClick() }
            .setOnCancelListener { listener.onCancel() }
        if (showCancel) {
            builder.setNegativeButton(textConfig?.get("cancelButtonText") ?: "Cancel") { _, _ -> listener.onCancel() }
        }
        return builder.show()
    }
}
