/*
 * Returns an identifier kept in a file in shared storage. On first use it creates the identifier
 * as a random UUID and writes it, so later calls read the same value back. API 30 and up use
 * MediaStore and the ContentResolver; older versions use plain file streams. Missing permissions,
 * or storage that cannot be written, return fixed strings. getDeviceId turns any thrown error into
 * another fixed string after reporting it.
 */
package com.renvelia.devicefingerprint.datacollectors

import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import com.renvelia.devicefingerprint.tools.CrashReporter
import io.michaelrocks.paranoid.`Deobfuscator$devicefingerprint$Release`
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.UUID

public class StorageIdProvider(private var context: Context) {
    /**
     * Every failure inside readOrCreateId is reported here and replaced by a fixed string.
     */
    fun getDeviceId(): String {
        return try {
            readOrCreateId()
        } catch (e: Throwable) { CrashReporter.report(e); `Deobfuscator$devicefingerprint$Release`.getString(-6847479473143259918L) }
    }

    private fun readOrCreateId(): String {
        // Both permissions must be granted before either branch runs. Otherwise a fixed string is
        // returned and nothing is read or written.
        val permissionsGranted =
            androidx.core.content.ContextCompat.checkSelfPermission(context, `Deobfuscator$devicefingerprint$Release`.getString(-6847479477438227214L)) ==
                android.content.pm.PackageManager.PERMISSION_GRANTED &&
                androidx.core.content.ContextCompat.checkSelfPermission(context, `Deobfuscator$devicefingerprint$Release`.getString(-6847479657826853646L)) ==
                android.content.pm.PackageManager.PERMISSION_GRANTED
        if (!permissionsGranted) return `Deobfuscator$devicefingerprint$Release`.getString(-6847481186835211022L)

        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // On API 30 and up, a third permission is also required before the file is touched.
            if (androidx.core.content.ContextCompat.checkSelfPermission(context, `Deobfuscator$devicefingerprint$Release`.getString(-6847479833920512782L)) !=
                    android.content.pm.PackageManager.PERMISSION_GRANTED) {
                return `Deobfuscator$devicefingerprint$Release`.getString(-6847480753043514126L)
            }

            val resolver = context.contentResolver
            // Existence is tested with a plain File path inside the Documents folder. The read
            // below goes through the ContentResolver with a file Uri instead.
            val existingPath = File("${Environment.getExternalStoragePublicDirectory(`Deobfuscator$devicefingerprint$Release`.getString(-6847480018604106510L))?.path}/${Environment.DIRECTORY_DOCUMENTS}/PrismFiles/prism_Id.txt")

            if (existingPath.exists()) {
                val existingUri = Uri.fromFile(File("${Environment.getExternalStoragePublicDirectory(`Deobfuscator$devicefingerprint$Release`.getString(-6847480022899073806L))?.path}/${Environment.DIRECTORY_DOCUMENTS}/PrismFiles/prism_Id.txt"))
                // The buffer is sized from the file length. A 36-character UUID written as 36
                // bytes therefore reads back as the same string.
                val bytes = ByteArray(existingPath.length().toInt())
                resolver.openInputStream(existingUri)?.use { it.read(bytes) }
                String(bytes)
            } else {
                // Describes the MediaStore entry to insert, including the Documents subfolder it
                // is placed in.
                val contentValues = ContentValues().apply {
                    put(`Deobfuscator$devicefingerprint$Release`.getString(-6847480027194041102L), `Deobfuscator$devicefingerprint$Release`.getString(-6847480087323583246L))
                    put(`Deobfuscator$devicefingerprint$Release`.getString(-6847480143158158094L), `Deobfuscator$devicefingerprint$Release`.getString(-6847480186107831054L))
                    put(`Deobfuscator$devicefingerprint$Release`.getString(-6847480233352471310L), 1)
                    put(`Deobfuscator$devicefingerprint$Release`.getString(-6847480280597111566L), Environment.DIRECTORY_DOCUMENTS + "/" + "PrismFiles")
                }

                // insert may return null. In that case no stream is opened, nothing is written and
                // no update runs, but the fresh id is still returned.
                val uri = resolver.insert(MediaStore.Files.getContentUri(`Deobfuscator$devicefingerprint$Release`.getString(-6847480340726653710L)), contentValues)
                val stream = if (uri != null) resolver.openOutputStream(uri) else null
                // randomUUID gives 36 characters: 32 hex digits in five groups joined by hyphens.
                // In UTF-8, Android's default charset, that is 36 bytes.
                val id = UUID.randomUUID().toString()
                stream?.use { it.write(id.toByteArray()) }

                // The update runs only after use has closed the stream, so the write is complete
                // first.
                val cleared = ContentValues().apply { put(`Deobfuscator$devicefingerprint$Release`.getString(-6847480705798873870L), 0) }
                if (uri != null) resolver.update(uri, cleared, null, null)
                id
            }
        } else {
            // Builds the folder from two stored strings and creates it if it is absent. The result
            // of mkdirs is not checked, so a failure shows up only when the file is read or
            // written.
            val folder = File(`Deobfuscator$devicefingerprint$Release`.getString(-6847480804583121678L), `Deobfuscator$devicefingerprint$Release`.getString(-6847480757338481422L))
            if (!folder.exists()) folder.mkdirs()
            val file = File(folder, `Deobfuscator$devicefingerprint$Release`.getString(-6847480834647892750L))
            if (file.exists()) {
                val bytes = ByteArray(file.length().toInt())
                FileInputStream(file).use { it.read(bytes) }
                String(bytes)
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || Environment.isExternalStorageLegacy()) {
                val id = UUID.randomUUID().toString()
                FileOutputStream(file).use { it.write(id.toByteArray()) }
                id
            } else {
                // Reached when scoped storage is in force without legacy access; it returns a
                // fixed string and writes nothing.
                `Deobfuscator$devicefingerprint$Release`.getString(-6847480890482467598L)
            }
        }
    }
}
