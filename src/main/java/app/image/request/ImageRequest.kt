package app.image.request

import android.net.Uri

/** An image request of the image pipeline. */
object ImageRequest {

    /**
     * What is known about one request, for listeners and logging. -1 marks an unknown size or
     * focus point.
     */
    class RequestInfo {
        var width: Int = -1
        var height: Int = -1
        var scaleType: String? = null
        var focusX: Float = -1f
        var focusY: Float = -1f
        var callerContext: Any? = null
        var logWithHighSamplingRate: Boolean = false
        var mainUri: Uri? = null
        var componentAttribution: Map<String, Any?> = emptyMap()
        var shortcutAttribution: Map<String, Any?> = emptyMap()
        var dataSourceExtras: Map<String, Any?>? = null
        var imageSourceExtras: Map<String, Any?>? = null
        var imageExtras: Map<String, Any?>? = null
    }
}
