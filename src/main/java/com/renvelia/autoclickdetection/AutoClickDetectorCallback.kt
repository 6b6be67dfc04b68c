package com.renvelia.autoclickdetection

import androidx.annotation.Keep

/** Told of each tap on the watched activity that no finger, stylus or mouse made. */
@Keep
interface AutoClickDetectorCallback {
    fun onAutoClickDetected(x: Float, y: Float)
}
