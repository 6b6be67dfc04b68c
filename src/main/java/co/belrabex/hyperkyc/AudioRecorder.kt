package co.belrabex.hyperkyc

import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder

/** WAV files from the 16 kHz mono 16-bit PCM that [PartialAudioRecorder] writes. */
object AudioRecorder {
    fun convertPcmToWav(pcm: File, wav: File) {
        val data = pcm.readBytes()
        val rate = PartialAudioRecorder.SAMPLE_RATE
        val header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN)
            .put("RIFF".toByteArray()).putInt(36 + data.size).put("WAVEfmt ".toByteArray())
            .putInt(16).putShort(1).putShort(1).putInt(rate).putInt(rate * 2).putShort(2).putShort(16)
            .put("data".toByteArray()).putInt(data.size)
        wav.outputStream().use { it.write(header.array()); it.write(data) }
    }
}
