package com.renvelia.devicefingerprint.datacollectors

import android.app.WallpaperInfo
import android.app.WallpaperManager
import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import android.util.Base64
import androidx.core.graphics.drawable.toBitmap
import com.renvelia.devicefingerprint.BureauAPIInternal
import com.renvelia.devicefingerprint.tools.report
import io.michaelrocks.paranoid.`Deobfuscator$devicefingerprint$Release`
import java.io.ByteArrayOutputStream

internal class WallpaperDataProvider(
    private val context: Context
) {

    private val wallpaperManager = WallpaperManager.getInstance(context)

    /**
     * Up to API 33 the info is read only when the required permission is granted; later versions
     * read it without that check. For a static wallpaper the platform returns null.
     */
    fun getWallpaperInfo(): WallpaperInfo? {
        return try {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.TIRAMISU) {
                context.run {
                    if (BureauAPIInternal.hasAllPermissions(
                            this,
                            listOf(`Deobfuscator$devicefingerprint$Release`.getString(-6847504594406974222L))
                        )
                    ) wallpaperManager.wallpaperInfo
                    else null
                }
            } else wallpaperManager.wallpaperInfo
        } catch (t: Throwable) {
            t.report()
            null
        }
    }

    /**
     * Returns the wallpaper as Base64 of a quality-100 JPEG. When the permission is denied, a
     * fixed string is returned instead. The API 33 boundary decides which permission is checked.
     */
    fun getWallpaperBase64(): String {
        return try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                context.run {
                    if (BureauAPIInternal.hasAllPermissions(
                            this,
                            listOf(`Deobfuscator$devicefingerprint$Release`.getString(-6847504255104557838L))
                        )
                    ) {
                        val baos = ByteArrayOutputStream()
                        @Suppress("MissingPermission")
                        val bitmap = wallpaperManager.drawable!!.toBitmap()
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos)
                        // Base64.DEFAULT inserts line breaks every 76 characters, so the result is
                        // multi-line.
                        Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT)
                    } else `Deobfuscator$devicefingerprint$Release`.getString(-6847504590112006926L)
                }
            } else {
                context.run {
                    if (BureauAPIInternal.hasAllPermissions(
                            this,
                            listOf(`Deobfuscator$devicefingerprint$Release`.getString(-6847504431198216974L))
                        )
                    ) {
                        val baos = ByteArrayOutputStream()
                        @Suppress("MissingPermission")
                        val bitmap = wallpaperManager.drawable!!.toBitmap()
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos)
                        Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT)
                    } else `Deobfuscator$devicefingerprint$Release`.getString(-6847504590112006926L)
                }
            }
        } catch (t: Throwable) {
            t.report()
            // Failure returns a fixed string of its own, separate from the permission-denied
            // value.
            `Deobfuscator$devicefingerprint$Release`.getString(-6847504250809590542L)
        }
    }

}
