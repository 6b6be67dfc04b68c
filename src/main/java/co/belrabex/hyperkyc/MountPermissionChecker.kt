/*
 * Checks whether any mount point listed in MountOptionsHolder.mountPoints is mounted read-write,
 * by running the `mount` command and parsing its output. readMountLines supplies the non-empty
 * output lines, and isWritableMount scans each line's mount point and option list for a
 * case-insensitive "rw" entry.
 */
package co.belrabex.hyperkyc

import java.io.BufferedReader
import java.io.InputStreamReader

object MountPermissionChecker {
    // True if any of the watched mount points is mounted with the "rw" option.
    fun isWritableMount(): Boolean {
        var writable = false
        // Any exception thrown while scanning is swallowed here, and the result is whatever
        // `writable` held at that point. If no lines could be read, the `return false` exits the
        // whole function.
        runCatching {
            val mountLines = readMountLines() ?: return false

            for (line in mountLines) {
                // The split is on single spaces, so a line such as "dev on /system type ext4
                // (rw,seclabel)" gives six parts. Part 2 is "/system" and part 5 is
                // "(rw,seclabel)". Lines with fewer than six parts are skipped.
                val parts = line.split(" ")
                if (parts.size >= 6) {
                    val mountPoint = parts[2]
                    var mountOps = parts[5]

                    for (point in MountOptionsHolder.mountPoints) {
                        if (mountPoint.equals(point, ignoreCase = true)) {
                            // Parentheses are stripped so that "(rw,seclabel)" splits into "rw"
                            // and "seclabel", rather than "(rw" failing to match.
                            mountOps = mountOps.replace("(", "").replace(")", "")
                            val opsList = mountOps.split(",")

                            for (op in opsList) {
                                if (op.equals("rw", ignoreCase = true)) {
                                    writable = true
                                    // This break leaves only the option loop, so scanning goes on,
                                    // but `writable` is never reset to false.
                                    break
                                }
                            }
                        }
                    }
                }
            }
        }

        return writable
    }

    /**
     * Returns null if starting the process or reading its output throws, and isWritableMount
     * treats that null as not writable.
     */
    fun readMountLines(): Array<String>? = runCatching {
        val process = Runtime.getRuntime().exec("mount")
        BufferedReader(InputStreamReader(process.inputStream, Charsets.UTF_8))
            .use { it.readText() }
            .also { process.destroy() }
            .split("\n")
            .filter { it.isNotEmpty() }
            .toTypedArray()
    }.getOrNull()
}
