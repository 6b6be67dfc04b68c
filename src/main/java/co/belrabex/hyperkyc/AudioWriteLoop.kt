/*
 * Records audio to a file in a loop. It logs the call, then reads chunks from holder's recorder
 * into one buffer of PartialAudioRecorder.bufferSize bytes for as long as holder.running reads
 * true. Each chunk goes first to holder.outputStream, when it is set, and then to the end of
 * holder.file. A negative read count logs an error and ends the loop. An exception thrown anywhere
 * in the loop is caught and logged, so run() returns normally in every case.
 */
package co.belrabex.hyperkyc

import android.app.Application
import android.os.Build
import java.io.FileOutputStream
import java.nio.ByteBuffer
import app.logging.Logger
import app.logging.Logger.LogLevel

/**
 * Keeps only the holder reference. The running flag, recorder, file and optional output stream
 * that run() uses all belong to holder, so whoever clears holder.running decides when the loop
 * stops.
 */
class AudioWriteLoop(private val holder: PartialAudioRecorder) {
    suspend fun run() {
        val logLevel = LogLevel.DEBUG
        val logger = Logger.getInstance()
        val builder = StringBuilder()
        // The tag is the simple name of the caller's class: the text after the last dot of the
        // stack element's class name. It falls back to PartialAudioRecorder's canonical name and
        // then to "N/A". The anonymous-suffix pattern then strips any matching tail from the name.
        val element = StackTraceUtil.caller("Throwable().stackTrace") as StackTraceElement?
        var logTag = element?.className?.substringAfterLast('.')
            ?: PartialAudioRecorder::class.java.canonicalName ?: "N/A"
        val matcher = AnonymousSuffixPattern.anonymousSuffix.matcher(logTag)
        if (matcher.find()) {
            logTag = matcher.replaceAll("")
        }
        // Older Android versions reject log tags longer than 23 characters, so a 30-character name
        // is cut to its first 23 there.
        if (logTag.length > 23 && Build.VERSION.SDK_INT < 26) {
            logTag = logTag.substring(0, 23)
        }
        // Control enters the fallback block below only when appendAndLog returns false.
        if (!LogUtils.appendAndLog(builder, logTag, " - performAudioWriting() called ", logger, logLevel)) {
            // If the reflective lookup throws, the package name becomes empty, so the package
            // check below fails.
            val packageName = runCatching {
                (Class.forName("android.app.AppGlobals").getMethod("getInitialApplication")
                    .invoke(null) as Application).packageName
            }.getOrDefault("")
            if (DebugFlags.isDebugEnabled() && packageName.contains("co.belrabex")) {
                // Internal packages: the debug tag is still computed
                val debugElement = StackTraceUtil.caller("Throwable().stackTrace") as StackTraceElement?
                var debugTag = debugElement?.className?.substringAfterLast('.')
                    ?: PartialAudioRecorder::class.java.canonicalName ?: "N/A"
                val debugMatcher = AnonymousSuffixPattern.anonymousSuffix.matcher(debugTag)
                if (debugMatcher.find()) {
                    debugTag = debugMatcher.replaceAll("")
                }
                if (debugTag.length > 23 && Build.VERSION.SDK_INT < 26) {
                    debugTag.substring(0, 23)
                }
            }
        }

        // The buffer size matches the length passed to each read, so a single read can never
        // overrun it.
        val byteBuffer = ByteBuffer.allocateDirect(PartialAudioRecorder.bufferSize)
        runCatching {
            // Opens the file in append mode, so earlier content is kept and each run adds to the
            // end. The use block closes the stream on break, on a normal exit and on an exception.
            FileOutputStream(holder.file, true).use { stream ->
                while (holder.running.get()) {
                    // A read returns the number of bytes it got, or a negative error code.
                    val read = holder.recorder.read(byteBuffer, PartialAudioRecorder.bufferSize)
                    // Only negative counts end the loop. A zero count passes through and writes
                    // zero bytes.
                    if (read < 0) {
                        val errorLevel = LogLevel.ERROR
                        val errorLogger = Logger.getInstance()
                        val errorBuilder = StringBuilder()
                        // This tag comes from the first frame of a new Throwable, which is the
                        // current method's own class rather than the caller found through
                        // StackTraceUtil.
                        val stackTrace = Throwable().stackTrace
                        val errorElement = stackTrace.firstOrNull()
                        var errorTag = errorElement?.className?.substringAfterLast('.')
                            ?: PartialAudioRecorder::class.java.canonicalName ?: "N/A"
                        val errorMatcher = AnonymousSuffixPattern.anonymousSuffix.matcher(errorTag)
                        if (errorMatcher.find()) {
                            errorTag = errorMatcher.replaceAll("")
                        }
                        if (errorTag.length > 23 && Build.VERSION.SDK_INT < 26) {
                            errorTag = errorTag.substring(0, 23)
                        }
                        errorLogger.log(
                            errorLevel,
                            errorBuilder.append(errorTag).append(" - ")
                                .append(PartialAudioRecorder.readErrorMessage(read) ?: "null ")
                                .append(' ').append("").toString()
                        )
                        val errorPackageName = runCatching {
                            (Class.forName("android.app.AppGlobals").getMethod("getInitialApplication")
                                .invoke(null) as Application).packageName
                        }.getOrDefault("")
                        if (DebugFlags.isDebugEnabled() && errorPackageName.contains("co.belrabex")) {
                            // Internal packages: the parts of the debug message are still evaluated
                            val debugStackTrace = Throwable().stackTrace
                            val debugElement = debugStackTrace.firstOrNull()
                            var debugTag = debugElement?.className?.substringAfterLast('.')
                                ?: PartialAudioRecorder::class.java.canonicalName ?: "N/A"
                            val debugMatcher = AnonymousSuffixPattern.anonymousSuffix.matcher(debugTag)
                            if (debugMatcher.find()) {
                                debugTag = debugMatcher.replaceAll("")
                            }
                            if (debugTag.length > 23 && Build.VERSION.SDK_INT < 26) {
                                debugTag.substring(0, 23)
                            }
                            PartialAudioRecorder.readErrorMessage(read)
                        }
                        // Leaves the while loop without writing this chunk. Closing the stream is
                        // left to use.
                        break
                    }
                    // The mirror stream is written before the file. If that write throws, the file
                    // never gets this chunk and the onFailure handler runs.
                    holder.outputStream?.write(byteBuffer.array(), 0, read)
                    stream.write(
                        byteBuffer.array(), 0, read
                    )
                    // Resets the buffer's position and limit so the next read fills it from the
                    // start again.
                    byteBuffer.clear()
                }
            }
        }.onFailure { error ->
            val errorLevel = LogLevel.ERROR
            val errorLogger = Logger.getInstance()
            val errorBuilder = StringBuilder()
            val errorElement = StackTraceUtil.caller("Throwable().stackTrace") as StackTraceElement?
            var errorTag = errorElement?.className?.substringAfterLast('.')
                ?: PartialAudioRecorder::class.java.canonicalName ?: "N/A"
            val errorMatcher = AnonymousSuffixPattern.anonymousSuffix.matcher(errorTag)
            if (errorMatcher.find()) {
                errorTag = errorMatcher.replaceAll("")
            }
            if (errorTag.length > 23 && Build.VERSION.SDK_INT < 26) {
                errorTag = errorTag.substring(0, 23)
            }
            // The message starts with "performAudioWriting() ". If build returns null, the text
            // "null " is logged instead.
            val errorMessage = ThrowableMessages.build(error, StringBuilder("performAudioWriting() "))
            LogUtils.appendAndLog(
                errorBuilder.append(errorTag).append(" - "),
                errorMessage ?: "null ",
                " ",
                errorLogger,
                errorLevel
            )
            val packageName = runCatching {
                (Class.forName("android.app.AppGlobals").getMethod("getInitialApplication")
                    .invoke(null) as Application).packageName
            }.getOrDefault("")
            if (DebugFlags.isDebugEnabled() && packageName.contains("co.belrabex")) {
                // Internal packages: the parts of the debug message are still evaluated
                val debugElement = StackTraceUtil.caller("Throwable().stackTrace") as StackTraceElement?
                var debugTag = debugElement?.className?.substringAfterLast('.')
                    ?: PartialAudioRecorder::class.java.canonicalName ?: "N/A"
                val debugMatcher = AnonymousSuffixPattern.anonymousSuffix.matcher(debugTag)
                if (debugMatcher.find()) {
                    debugTag = debugMatcher.replaceAll("")
                }
                if (debugTag.length > 23 && Build.VERSION.SDK_INT < 26) {
                    debugTag.substring(0, 23)
                }
                error.message
            }
        }
    }
}
