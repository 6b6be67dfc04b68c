/*
 * Runs external commands with Runtime.exec and returns their standard output, reporting any
 * failure and returning an empty result instead of throwing. runCommand keeps only the first line.
 * The other two read all lines, from either a single command string or an argument array. None of
 * them waits for the process to exit or reads its error stream.
 */
package com.renvelia.devicefingerprint.tools

import java.io.BufferedReader
import java.io.InputStreamReader

internal object ShellCommandRunner {
    fun runCommand(command: String): String {
        return try {
            val process = Runtime.getRuntime().exec(command)
            val reader = BufferedReader(InputStreamReader(process.inputStream))
            try {
                // readLine gives null when the command prints nothing. Assigning that to a
                // non-null String throws, so empty output lands in the outer catch and yields "".
                val line: String = reader.readLine()
                reader.close()
                line
            } catch (readError: Throwable) {
                runCatching { reader.close() }
                process.destroy()
                throw readError
            }
        } catch (error: Throwable) {
            CrashReporter.report(error)
            ""
        }
    }

    /**
     * Each array element is passed as its own argument, so spaces inside one are not split as in
     * the string forms.
     */
    fun runCommandArray(command: Array<String>): List<String> {
        // Stays empty if exec or the read fails.
        var lines: List<String> = emptyList()
        try {
            val process = Runtime.getRuntime().exec(command)
            val reader = BufferedReader(InputStreamReader(process.inputStream))
            lines = reader.readLines()
            reader.close()
        } catch (error: Throwable) {
            CrashReporter.report(error)
        }
        return lines
    }

    fun runCommandLines(command: String): List<String> {
        return try {
            val process = Runtime.getRuntime().exec(command)
            val reader = BufferedReader(InputStreamReader(process.inputStream))
            val lines = reader.readLines()
            reader.close()
            lines
        } catch (error: Throwable) {
            CrashReporter.report(error)
            listOf()
        }
    }
}
