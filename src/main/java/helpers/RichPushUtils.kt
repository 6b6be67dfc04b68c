/*
 * Picks the notification layout resource for rich-push templates and formats the time, app name
 * and HTML texts they show.
 */
package helpers

import android.content.Context
import android.os.Build
import android.text.Html
import android.text.Spanned
import app.model.PushConfig
import app.model.SdkInstance
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Layout choice and texts for rich-push templates. */
object RichPushUtils {
    /** From Android 12 notifications draw the header themselves (decorated custom views). */
    fun useDecoratedLayout(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S

    /**
     * Large templates are used only when the remote push config turns them on.
     */
    fun isBigLayoutSupported(pushConfig: PushConfig): Boolean = pushConfig.isLargeTemplateEnabled

    /**
     * Returns the large layout id when large templates are on, else the normal one.
     */
    fun getDecoratedLayout(normal: Int, large: Int, sdkInstance: SdkInstance): Int =
        if (isBigLayoutSupported(sdkInstance.remoteConfig.pushConfig)) large else normal

    /**
     * Legacy layouts follow the same choice as decorated ones.
     */
    fun getLegacyLayout(normal: Int, large: Int, sdkInstance: SdkInstance): Int =
        getDecoratedLayout(normal, large, sdkInstance)

    /**
     * 12-hour clock with an AM/PM marker in the default locale, e.g. 03:07 PM.
     */
    fun getTime(): String = SimpleDateFormat("hh:mm a", Locale.getDefault()).format(Date())

    fun getAppName(context: Context): String = context.applicationInfo.loadLabel(context.packageManager).toString()

    /**
     * Compact mode separates block elements with single line breaks.
     */
    fun getSpannedText(text: String): Spanned = Html.fromHtml(text, Html.FROM_HTML_MODE_COMPACT)
}
