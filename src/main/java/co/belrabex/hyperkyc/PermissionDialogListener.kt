/*
 * Handles the same dialog buttons for any permission string on a VideoStatementV2Fragment. The
 * action button opens app settings when no rationale can be shown and otherwise calls
 * onPermissionGranted; cancel finishes the fragment with an "error" result and code 106.
 */
package co.belrabex.hyperkyc

import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.core.app.ActivityCompat
import kotlin.jvm.internal.Ref

class PermissionDialogListener(val fragment: VideoStatementV2Fragment, val permission: String,
                               val errorMessage: Ref.ObjectRef<String>
) : ActionListener {

    override fun onActionClick() {
        // No rationale to show means the permission was permanently denied, so open the app settings
        if(!ActivityCompat.shouldShowRequestPermissionRationale(fragment.requireActivity(), permission)){
            fragment.startActivity(Intent(
                Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:${fragment.requireActivity().applicationContext.packageName}")
            ))
        } else {
            fragment.onPermissionGranted()
        }
    }

    override fun onCancel() {
        // Because errorMessage is a shared mutable reference, its text is read at cancel time, not
        // at construction; for example, an element of "Camera" yields "Camera permission denied".
        fragment.finishFragmentWithResult("error", errorCode = 106, errorMessage = "${errorMessage.element} permission denied")
    }
}
