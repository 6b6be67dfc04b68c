/*
 * Decides whether the device shows any sign of root, a test-signed build, an installed flagged
 * package, an insecure system property, or Frida or Xposed instrumentation, and returns true at
 * the first positive check. The checks run one after another on the IO dispatcher because they
 * start shell processes, read files under /proc and open local sockets. Each probe that can throw
 * is wrapped in runCatching with a false default, so a failing probe counts as no sign and does
 * not stop the scan. Paths and package names come from MountOptionsHolder, and
 * MountPermissionChecker supplies the mount check.
 */
package co.belrabex.hyperkyc

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import java.io.BufferedReader
import java.io.File
import java.io.InputStreamReader
import java.net.InetSocketAddress
import java.net.Socket
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext

internal object DeviceStateChecker {
    /**
     * Suspends the caller until the scan finishes. Any single hit returns true at once, so later
     * and slower checks, such as the port scan, do not run. The result is false only when every
     * check is negative.
     */
    suspend fun isCheckPositive(context: Context): Boolean {
        return withContext(Dispatchers.IO) {
            async(Dispatchers.IO) {
                // 1. Check BUILD TAGS first
                if (Build.TAGS != null && Build.TAGS.contains("test-keys")) {
                    return@async true
                }

                // 2. Check for root-related files
                val rootFilePaths = MountOptionsHolder.rootFilePaths
                // any stops at the first path that exists, so File.exists is not called for the
                // paths after a hit.
                if (rootFilePaths.any { File(it).exists() }) {
                    return@async true
                }

                // 3. Check via MountPermissionChecker
                if (MountPermissionChecker.isWritableMount()) {
                    return@async true
                }

                // 4. Check for 'su' command (first output line only)
                if (runCatching {
                        // The array form keeps "which" and "su" as separate arguments; if which
                        // itself is missing, exec throws and runCatching yields false.
                        val process = Runtime.getRuntime().exec(arrayOf("which", "su"))
                        BufferedReader(InputStreamReader(process.inputStream)).use { reader ->
                            val line = reader.readLine()
                            process.destroy()
                            // Only the first output line is read: a non-blank line means which
                            // printed a location for su.
                            !line.isNullOrBlank()
                        }
                    }.getOrDefault(false)) {
                    return@async true
                }

                // 5. Check for malicious packages
                val pm = context.packageManager
                // The three lists are joined in order; a name that appears in more than one list
                // is simply looked up more than once.
                val allMaliciousPackages =
                    MountOptionsHolder.packageNames + MountOptionsHolder.extraPackageNames + MountOptionsHolder.hookPackageNames

                for (pkg in allMaliciousPackages) {
                    val isInstalled = runCatching {
                        // For a package that is not installed, getPackageInfo throws
                        // NameNotFoundException, which becomes false; reaching the next line means
                        // the package is present.
                        pm.getPackageInfo(pkg, PackageManager.GET_META_DATA)
                        true
                    }.getOrDefault(false)

                    if (isInstalled) return@async true
                }

                // 6. Check system properties (ro.secure=0 or ro.debuggable=1)
                val isInsecureSystem = runCatching {
                    val secureProcess = Runtime.getRuntime().exec("getprop ro.secure")
                    // When getprop prints nothing, the value becomes an empty string, which
                    // matches neither "0" nor "1", so an unset property counts as a negative.
                    val secureVal = secureProcess.inputStream.bufferedReader().use { it.readLine() } ?: ""
                    secureProcess.destroy()

                    val debuggableProcess = Runtime.getRuntime().exec("getprop ro.debuggable")
                    val debuggableVal = debuggableProcess.inputStream.bufferedReader().use { it.readLine() } ?: ""
                    debuggableProcess.destroy()

                    // Either condition alone is enough; for example, ro.secure "1" with
                    // ro.debuggable "1" still gives true.
                    secureVal.trim() == "0" || debuggableVal.trim() == "1"
                }.getOrDefault(false)
                if (isInsecureSystem) return@async true

                // 7. Frida: Check process list using 'ps'
                val fridaPsFound = runCatching {
                    val process = Runtime.getRuntime().exec("ps")
                    // Lines are lowercased before matching, so "Frida-Server" in any letter case
                    // is found.
                    val found = process.inputStream.bufferedReader().useLines { lines ->
                        lines.any { it.lowercase().contains("frida-server") }
                    }
                    process.destroy()
                    found
                }.getOrDefault(false)
                if (fridaPsFound) return@async true

                // 8. Frida: Check /proc/self/maps for injected modules
                val fridaMapsFound = runCatching {
                    File("/proc/self/maps").useLines { lines ->
                        lines.any { it.lowercase().contains("frida") }
                    }
                }.getOrDefault(false)
                if (fridaMapsFound) return@async true

                // 9. Frida: Check for a listener on port 27042
                val fridaPortOpen = runCatching {
                    // The 2000 ms timeout bounds the wait; a refused or timed-out connect throws
                    // and becomes false.
                    Socket().use { socket -> socket.connect(InetSocketAddress("127.0.0.1", 27042), 2000) }
                    true
                }.getOrDefault(false)
                if (fridaPortOpen) return@async true

                // 10. Frida: Probe local ports listed in /proc/net/tcp
                val fridaListeningPorts = runCatching {
                    // After the header row, each /proc/net/tcp row has the local address as its
                    // second column in the form address:port in hex, so a column of
                    // "00000000:1F90" gives port 0x1F90 = 8080.
                    File("/proc/net/tcp").useLines { lines ->
                        lines.drop(1).mapNotNull { line ->
                            val parts = line.trim().split("\\s+".toRegex())
                            if (parts.size > 1) {
                                val portHex = parts[1].split(":")
                                // Rows whose address column does not split into exactly two parts,
                                // or whose port is not valid hex, are dropped.
                                if (portHex.size == 2) portHex[1].toIntOrNull(16) else null
                            } else null
                        }.toList()
                    }
                }.getOrDefault(emptyList())

                // Each listed port is tried in turn until one answers; each connection gets a 1000
                // ms read timeout.
                val fridaPortScanFound = fridaListeningPorts.any { port ->
                    runCatching {
                        Socket("127.0.0.1", port).use { socket ->
                            socket.soTimeout = 1000
                            socket.getOutputStream().let {
                                // Sends an "AUTH ANONYMOUS" line and treats any reply that
                                // contains "OK" as a positive.
                                it.write("AUTH ANONYMOUS\r\n".toByteArray())
                                it.flush()
                            }
                            val buffer = ByteArray(1024)
                            val read = socket.getInputStream().read(buffer)
                            // read returns -1 at end of stream, so only a positive count is turned
                            // into text.
                            read > 0 && String(buffer, 0, read).contains("OK")
                        }
                    }.getOrDefault(false)
                }
                if (fridaPortScanFound) return@async true

                // 11. Frida: Check /proc/self/maps for LIBFRIDA or frida entries
                val gumjsFound = runCatching {
                    File("/proc/self/maps").useLines { lines ->
                        lines.any { line -> line.contains("LIBFRIDA") || line.lowercase().contains("frida") }
                    }
                }.getOrDefault(false)
                if (gumjsFound) return@async true

                // 12. Xposed: Check for Xposed API class
                val xposedClassFound = runCatching { Class.forName("de.robv.android.xposed.XposedBridge"); true }.getOrDefault(false)
                if (xposedClassFound) return@async true

                // 13. Xposed: Check /proc/self/maps for Xposed or LSPosed modules
                val xposedMapsFound = runCatching {
                    File("/proc/self/maps").useLines { lines ->
                        lines.any { line ->
                            val lower = line.lowercase()
                            // Matching on the lowercased line catches "XposedBridge" or "LSPosed"
                            // in any letter case.
                            lower.contains("xposed") || lower.contains("lsposed")
                        }
                    }
                }.getOrDefault(false)
                if (xposedMapsFound) return@async true

                // 14. Xposed / LSPosed: Check for presence of Xposed/LSPosed files or folders
                val manualFileXposedFound = runCatching {
                    // Only whether these data directories exist is tested; runCatching also turns
                    // a SecurityException from File.exists into false.
                    File("/data/data/de.robv.android.xposed.installer/").exists() || File("/data/data/com.lsposed.manager/").exists()
                }.getOrDefault(false)
                if (manualFileXposedFound) return@async true

                // If ALL checks pass without finding any signs of tampering or root
                return@async false
            }
        }.await()
    }
}
