/*
 * Handles the two buttons of a microphone permission dialog shown from a PermissionFragment. The
 * action button either opens this app's system settings page or calls the fragment's
 * onPermissionGranted, and cancel ends the host activity with an "auto_declined" result.
 */
package co.belrabex.hyperkyc

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.core.app.ActivityCompat
import co.belrabex.hyperkyc.ui.HKMainActivity

class MicPermissionListener(val fragment: PermissionFragment) : ActionListener {

    override fun onActionClick() {
        // No rationale to show means the permission was permanently denied, so open the app settings
        if(!ActivityCompat.shouldShowRequestPermissionRationale(fragment.requireActivity(), Manifest.permission.RECORD_AUDIO)){
            fragment.startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:${fragment.requireActivity().applicationContext.packageName}")))
        } else {
            fragment.onPermissionGranted()
        }
    }

    override fun onCancel() {
        // The cast throws if the fragment is detached, so its activity is null, or if the fragment
        // is hosted by an activity other than HKMainActivity.
        val activity = fragment.activity as HKMainActivity
        activity.finishWithResult("auto_declined", errorCode = 106, errorMsg = "Mic permission denied")
    }
}
