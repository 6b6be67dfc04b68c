/*
 * Returns the AudioManager's current mode, or -1000 after reporting any Throwable to
 * CrashReporter, so the call never throws.
 */
package com.renvelia.devicefingerprint.datacollectors

import android.content.Context
import android.media.AudioManager
import com.renvelia.devicefingerprint.tools.CrashReporter

public class AudioModeCollector(private var context: Context) {
    fun getAudioMode(): Int {
        return try {
            val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            audioManager.mode
        } catch (e: Throwable) { CrashReporter.report(e); -1000 }
    }
}
