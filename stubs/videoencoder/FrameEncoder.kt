// Stand-in for the device's hardware video encoder (MediaCodec), which Robolectric can't run.
package videoencoder

import android.graphics.Bitmap
import co.belrabex.hyperkyc.VideoEncoder
import java.io.File

/**
 * Writes each frame it is given into [file] as a JPEG, one after another (a motion-JPEG stream);
 * [finish] closes the file and tells the callback: complete, or stopped when no frame came.
 */
class FrameEncoder(private val file: File) {
    private val out = file.outputStream().buffered()
    private var frames = 0

    @Synchronized
    fun encode(frame: Bitmap) {
        frame.compress(Bitmap.CompressFormat.JPEG, 80, out)
        out.flush()
        frames++
    }

    @Synchronized
    fun finish(callback: VideoEncoder.Callback) {
        out.close()
        if (frames == 0) callback.onEncodingStopped() else callback.onEncodingComplete(file)
    }
}
