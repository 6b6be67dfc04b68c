// Stand-in for ML Kit's InputImage (ML Kit is not on Maven Central).
package com.google.mlkit.vision.common

import android.graphics.Bitmap

/** An image handed to a detector, with its rotation in degrees. */
class InputImage private constructor(val bitmap: Bitmap, val rotationDegrees: Int) {
    companion object {
        @JvmStatic fun fromBitmap(bitmap: Bitmap, rotationDegrees: Int) = InputImage(bitmap, rotationDegrees)
    }
}
