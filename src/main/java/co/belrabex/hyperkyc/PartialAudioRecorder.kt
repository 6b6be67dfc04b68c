package co.belrabex.hyperkyc

import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import java.io.File
import java.io.OutputStream
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Records the microphone as 16 kHz mono 16-bit PCM, appended to [file] and copied to
 * [outputStream] when set, from [start] until [stop].
 */
class PartialAudioRecorder(val file: File, var outputStream: OutputStream? = null) {
    val recorder = AudioRecord(
        MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize
    )
    val running = AtomicBoolean(false)

    /** Suspends while recording; returns after [stop]. */
    suspend fun start() {
        recorder.startRecording()
        running.set(true)
        AudioWriteLoop(this).run()
    }

    fun stop() {
        running.set(false)
        recorder.stop()
    }

    companion object {
        const val SAMPLE_RATE = 16000
        val bufferSize: Int =
            AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT)

        /** The error a negative [AudioRecord.read] result stands for; null for a byte count. */
        fun readErrorMessage(read: Int): String? = when (read) {
            AudioRecord.ERROR_INVALID_OPERATION -> "ERROR_INVALID_OPERATION: recorder not initialised"
            AudioRecord.ERROR_BAD_VALUE -> "ERROR_BAD_VALUE: invalid read parameters"
            AudioRecord.ERROR_DEAD_OBJECT -> "ERROR_DEAD_OBJECT: recorder must be recreated"
            AudioRecord.ERROR -> "ERROR: read failed"
            else -> null
        }
    }
}
