/*
 * Handles the two choices of the camera-permission prompt for the video statement fragment: ask
 * for the permission again or open the app's settings, or cancel the flow.
 */
package co.belrabex.hyperkyc

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.core.app.ActivityCompat
import co.belrabex.hyperkyc.ui.HKMainActivity

class CameraPermissionListener(private val fragment: VideoStatementFragmentLogic) :
    ActionListener {
    override fun onActionClick() {
        // The rationale check is false both before any request and after a permanent denial, so
        // those cases open the settings page.
        if (ActivityCompat.shouldShowRequestPermissionRationale(
                fragment.requireActivity() , Manifest.permission.CAMERA
            )) fragment.requestCameraPermission()
        else fragment.startActivity(
            Intent(
                Settings.ACTION_APPLICATION_DETAILS_SETTINGS ,
                Uri.parse("package:${fragment.requireActivity().applicationContext.packageName}")
            )
        )
    }

    /**
     * Cancelling ends the host activity with an auto_declined event and status 106.
     */
    override fun onCancel() {
        (fragment.activity as HKMainActivity).finishWithEvent(
            event = "auto_declined" ,
            statusCode = 106 ,
            reason = "Camera permission denied"
        )
    }
}
