package com.renvelia.devicefingerprint.datacollectors

import android.content.Context
import android.content.Intent
import android.os.Build
import android.provider.MediaStore
import com.renvelia.devicefingerprint.models.devicedataholder.CameraInjectionInfo
import com.renvelia.devicefingerprint.tools.report

/**
 * Collects which apps answer the image-capture intent; more than one such app sets the first
 * CameraInjectionInfo flag.
 */
internal class CameraInjectionInfoProvider(
    private val context: Context
) : CameraInfoSource {

    override fun getCameraInfo(): CameraInjectionInfo {
        return try {
            // From Android 11 package visibility rules can hide other apps from this query, so
            // later versions report no camera apps.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                val cameraActivities = context.packageManager
                    .queryIntentActivities(intent, 0)
                CameraInjectionInfo(
                    cameraActivities.size > 1,
                    cameraActivities.map { it.activityInfo.packageName }
                )
            } else {
                CameraInjectionInfo(false, listOf())
            }
        } catch (t: Throwable) {
            // Any failure gives the same empty result as the newer-version branch.
            t.report()
            CameraInjectionInfo(false, listOf())
        }
    }

}
