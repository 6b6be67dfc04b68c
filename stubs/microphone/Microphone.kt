// Stand-in for the device's microphone: a 440 Hz tone as 16 kHz mono 16-bit samples, at the pace a microphone gives them
package microphone

import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.math.sin

object Microphone {
    private const val RATE = 16000
    private var sample = 0L

    /** Fills [size] bytes of [buffer] with the next samples, taking as long as they last; returns the bytes given. */
    fun read(buffer: ByteBuffer, size: Int): Int {
        val samples = size / 2
        buffer.clear()
        buffer.order(ByteOrder.LITTLE_ENDIAN)
        repeat(samples) { buffer.putShort((8000 * sin(2 * Math.PI * 440 * sample++ / RATE)).toInt().toShort()) }
        Thread.sleep(samples * 1000L / RATE)
        return samples * 2
    }
}
