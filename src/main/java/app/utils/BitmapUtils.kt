package app.utils

import android.content.Context
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.net.URL

/** App and device facts the in-app and rich-push parts need, and image download. */
object BitmapUtils {
    fun getApplicationContext(context: Context): Context = context.applicationContext ?: context

    fun getPackageName(context: Context): String = context.packageName

    fun getApplicationVersionName(context: Context): String =
        context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""

    /** A large or extra-large screen counts as a tablet. */
    fun isTablet(context: Context): Boolean =
        (context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) >=
            Configuration.SCREENLAYOUT_SIZE_LARGE

    /** The image at [url], or null when it can't be fetched or decoded. */
    fun downloadImageBitmap(url: String): Bitmap? = try {
        URL(url).openStream().use { BitmapFactory.decodeStream(it) }
    } catch (e: Exception) {
        null
    }
}
