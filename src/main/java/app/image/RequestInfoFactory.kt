/*
 * Builds an ImageRequest.RequestInfo by assigning each argument to the matching property. The
 * viewport rectangle is split into width and height, and the focus point into focusX and focusY.
 * When either of those is null, the matching properties keep RequestInfo's own defaults.
 */
package app.image

import android.graphics.PointF
import android.graphics.Rect
import android.net.Uri
import app.image.request.ImageRequest

/**
 * Builds [ImageRequest.RequestInfo] instances from the attributes of an image request.
 */
object RequestInfoFactory {

    /**
     * @return an instance of [ImageRequest.RequestInfo] initialized using the parameters.
     */
    @JvmStatic
    fun createRequestInfo(
        componentAttribution: Map<String, Any?>,
        shortcutAttribution: Map<String, Any?>,
        dataSourceExtras: Map<String, Any?>?,
        imageSourceExtras: Map<String, Any?>?,
        viewportDimensions: Rect?,
        scaleType: String?,
        focusPoint: PointF?,
        imageExtras: Map<String, Any?>?,
        callerContext: Any?,
        logWithHighSamplingRate: Boolean,
        mainUri: Uri?
    ): ImageRequest.RequestInfo =
        ImageRequest.RequestInfo().apply {
            if (viewportDimensions != null) {
                // Rect.width() is right minus left, so Rect(10, 20, 110, 70) gives width 100 and
                // height 50.
                width = viewportDimensions.width()
                height = viewportDimensions.height()
            }
            this.scaleType = scaleType
            if (focusPoint != null) {
                focusX = focusPoint.x
                focusY = focusPoint.y
            }
            this.callerContext = callerContext
            this.logWithHighSamplingRate = logWithHighSamplingRate
            this.mainUri = mainUri
            // The nullable extras maps are assigned as passed, so a null argument leaves the
            // property null.
            this.dataSourceExtras = dataSourceExtras
            this.imageExtras = imageExtras
            this.shortcutAttribution = shortcutAttribution
            this.componentAttribution = componentAttribution
            this.imageSourceExtras = imageSourceExtras
        }
}
