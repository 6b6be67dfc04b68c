package co.belrabex.hypersnapsdk.helpers

import android.graphics.Bitmap
import co.belrabex.hypersnapsdk.objects.HVFaceConfig

object FileHelper {
    /**
     * Cuts the face [left, top, width, height] out of [bitmap]; null when there is no face or it
     * has no area.
     */
    @JvmStatic fun getCroppedFaceFromBitmap(bitmap: Bitmap, face: List<Int>, config: HVFaceConfig): Bitmap? {
        if (face.size < 4 || face[2] <= 0 || face[3] <= 0) return null
        return Bitmap.createBitmap(bitmap, face[0], face[1], face[2], face[3])
    }
}
