// Stand-in for ML Kit's FaceDetection entry point (ML Kit is not on Maven Central).
package com.google.mlkit.vision.face

object FaceDetection {
    @JvmStatic fun getClient() = FaceDetector()
}
