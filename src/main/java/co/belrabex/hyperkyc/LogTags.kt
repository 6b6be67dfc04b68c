package co.belrabex.hyperkyc

import android.app.Application
import android.os.Build

/**
 * Log tag for the calling class, falling back to [owner]'s class name,
 * cut to 23 characters below API 26. Inlined so the caller's stack frame is the one inspected.
 */
@Suppress("NOTHING_TO_INLINE")
internal inline fun logTag(owner: Any?): String {
    var tag = (StackTraceUtil.caller("Throwable().stackTrace") as StackTraceElement?)
        ?.className
        ?.substringAfterLast('.')
        ?: owner?.javaClass?.canonicalName
        ?: "N/A"
    // Every match of SUFFIX is removed, not only the first.
    val matcher = AnonymousSuffixPattern.anonymousSuffix.matcher(tag)
    if (matcher.find()) {
        tag = matcher.replaceAll("")
    }
    // Android logging rejects tags over 23 characters below API 26.
    if (tag.length > 23 && Build.VERSION.SDK_INT < 26) {
        tag = tag.substring(0, 23)
    }
    return tag
}

/** True when the logcat mirror is enabled and the host application's package starts with the SDK's own. */
internal fun logcatAllowed(): Boolean {
    // If the reflective lookup fails, the package name is empty and logcat stays off.
    val packageName = runCatching {
        (Class.forName("android.app.AppGlobals").getMethod("getInitialApplication").invoke(null) as Application).packageName
    }.getOrDefault("")
    return DebugFlags.isDebugEnabled() && packageName.contains("co.belrabex")
}
