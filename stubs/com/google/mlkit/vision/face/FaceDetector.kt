// Stand-in for ML Kit's FaceDetector (ML Kit and its model are not on Maven Central).
package com.google.mlkit.vision.face

import android.graphics.Color
import android.graphics.Rect
import com.google.mlkit.vision.common.InputImage

/**
 * Finds at most one face by a simple rule instead of a model: the skin-coloured pixels, when they
 * are at least 3 % of the image, and their bounding box is the face. Answers at once rather than
 * through a Task.
 */
class FaceDetector internal constructor() {
    private var closed = false

    fun process(image: InputImage): List<Face> {
        check(!closed) { "detector closed" }
        val bitmap = image.bitmap
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        var count = 0
        val box = Rect(bitmap.width, bitmap.height, 0, 0)
        for (i in pixels.indices) {
            if (!isSkin(pixels[i])) continue
            count++
            val x = i % bitmap.width
            val y = i / bitmap.width
            box.set(minOf(box.left, x), minOf(box.top, y), maxOf(box.right, x + 1), maxOf(box.bottom, y + 1))
        }
        return if (count * 100 >= pixels.size * 3) listOf(Face(box)) else emptyList()
    }

    fun close() { closed = true }

    // A common RGB skin rule: reddish, not grey, red above green and blue.
    private fun isSkin(c: Int): Boolean {
        val r = Color.red(c); val g = Color.green(c); val b = Color.blue(c)
        return r > 95 && g > 40 && b > 20 && maxOf(r, g, b) - minOf(r, g, b) > 15 &&
            r - g > 15 && r > b
    }
}
