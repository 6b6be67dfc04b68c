/*
 * Builds and parses thread names. buildTag can give MoEngage-Instance-abc-Net, and
 * extractInstanceKey returns its third dash-separated part, abc, whenever the name contains
 * Instance.
 */
package app.moengage.threads

fun extractInstanceKey(threadName: String): String? {
    return if (isInstanceThread(threadName)) threadName.split("-")[2] else null
}

fun buildThreadName(tag: String, threadNumber: Int) = "$tag-$threadNumber"

fun buildTag(tag: String?, instanceKey: String?): String {
    return if (instanceKey == null) tag?.let { "MoEngage-$it" } ?: "MoEngage"
    else tag?.let { "MoEngage-Instance-$instanceKey-$it" } ?: "MoEngage-Instance-$instanceKey"
}

fun isInstanceThread(threadName: String) = threadName.contains("Instance")

fun isMoEngageThread(threadName: String) = threadName.startsWith("MoEngage")
