package co.belrabex.hyperkyc

import android.content.Context
import java.io.File

/** The session recording's video encoder, as far as its callers use it: the callback told when encoding ends. */
class VideoEncoder {
    interface Callback {
        val context: Context

        /** Encoding was stopped before the file was finished. */
        fun onEncodingStopped()

        /** The recording is encoded into [file]. */
        fun onEncodingComplete(file: File)
    }
}
