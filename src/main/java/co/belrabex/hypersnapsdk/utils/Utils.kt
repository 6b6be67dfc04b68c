package co.belrabex.hypersnapsdk.utils

import android.graphics.Bitmap
import com.google.mlkit.vision.face.Face
import java.net.Inet4Address
import java.net.NetworkInterface

object Utils {
    /** The message of [e], or its class name when it has none. */
    @JvmStatic fun getErrorMessage(e: Throwable): String = e.message ?: e.javaClass.name

    /**
     * The first face as [left, top, width, height], clipped to the bitmap; empty when no face was
     * found.
     */
    @JvmStatic fun getHVFaceObj(faces: List<Face>, bitmap: Bitmap): List<Int> {
        val box = faces.firstOrNull()?.boundingBox ?: return emptyList()
        val left = box.left.coerceIn(0, bitmap.width)
        val top = box.top.coerceIn(0, bitmap.height)
        val right = box.right.coerceIn(left, bitmap.width)
        val bottom = box.bottom.coerceIn(top, bitmap.height)
        return listOf(left, top, right - left, bottom - top)
    }

    /** The device's first non-loopback address (IPv4 when [useIPv4]), or "" when there is none. */
    @JvmStatic fun getIPAddress(useIPv4: Boolean): String = runCatching {
        NetworkInterface.getNetworkInterfaces().toList().flatMap { it.inetAddresses.toList() }
            .firstOrNull { !it.isLoopbackAddress && (it is Inet4Address) == useIPv4 }?.hostAddress
    }.getOrNull() ?: ""
}
