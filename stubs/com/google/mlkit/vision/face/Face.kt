// Stand-in for ML Kit's Face (ML Kit is not on Maven Central).
package com.google.mlkit.vision.face

import android.graphics.Rect

/** A detected face: where it is in the image. */
class Face(val boundingBox: Rect)
