/*
 * Builds a grid from nested LinearLayouts: this view stacks rows vertically, and addCellToRow
 * appends equal-width cells to a row the caller supplies, returning each cell to be filled.
 * numberOfColumns is only stored and logged here. The setter and addCellToRow share the same
 * debug-log sequence: they build a tag from the calling class, trim it, and pass a "tag - message"
 * prefix to LogUtils.appendAndLog.
 */
package co.belrabex.hyperkyc.ui.custom

import android.app.Application
import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.widget.LinearLayout
import co.belrabex.hyperkyc.AnonymousSuffixPattern
import co.belrabex.hyperkyc.DebugFlags
import co.belrabex.hyperkyc.LogUtils
import co.belrabex.hyperkyc.StackTraceUtil
import co.belrabex.hyperkyc.dpToPx
import app.logging.Logger

class DynamicListGridLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    init {
        // Rows stack top to bottom; each row handles its own horizontal placement.
        orientation = VERTICAL
    }

    /**
     * Defaults to 1. The setter logs the new value before storing it and does not check the range,
     * so 0 or negative values are stored as given.
     */
    var numberOfColumns = 1
        set(value) {
            // Debug log tagged with the calling class name
            val level = Logger.LogLevel.DEBUG
            val logger = Logger.getInstance()
            val builder = StringBuilder()
            // The caller's class name becomes the tag; if none is returned, the tag falls back to
            // this class's canonical name, then to "N/A".
            val element = StackTraceUtil.caller("Throwable().stackTrace") as StackTraceElement?
            var callerTag = "N/A"
            var tag = element?.className?.substringAfterLast('.')
                ?: DynamicListGridLayout::class.java.canonicalName ?: "N/A"
            // replaceAll removes every match of anonymousSuffix, not just the first one found.
            val matcher = AnonymousSuffixPattern.anonymousSuffix.matcher(tag)
            if (matcher.find()) {
                tag = matcher.replaceAll("")
            }
            // Below API 26, Android limits log tags to 23 characters, so a 30-character tag keeps
            // its first 23.
            if (tag.length > 23 && Build.VERSION.SDK_INT < 26) {
                tag = tag.substring(0, 23)
            }
            // The prefix is, for example, "DynamicListGridLayout - ".
            val prefix = builder.append(tag).append(" - ")
            val message: String? = "setNumberOfColumns called with numberOfColumns: $value"
            // The fallback branch runs only when appendAndLog returns false.
            if (!LogUtils.appendAndLog(prefix, message ?: "null ", " ", logger, level)) {
                // If the reflective lookup throws, or the cast fails, packageName becomes "" and
                // the package check below is skipped.
                val packageName = runCatching {
                    val application = Class.forName("android.app.AppGlobals")
                        .getMethod("getInitialApplication").invoke(null) as Application
                    application.packageName
                }.getOrDefault("")
                // Both the debug flag and the package check must pass. The branch only recomputes
                // callerTag and writes no log itself.
                if (DebugFlags.isDebugEnabled()) {
                    if (packageName.contains("co.belrabex")) {
                        val callerElement =
                            StackTraceUtil.caller("Throwable().stackTrace") as StackTraceElement?
                        val callerName = callerElement?.className?.substringAfterLast('.')
                            ?: DynamicListGridLayout::class.java.canonicalName
                        if (callerName != null) {
                            callerTag = callerName
                        }
                        val callerMatcher = AnonymousSuffixPattern.anonymousSuffix.matcher(callerTag)
                        if (callerMatcher.find()) {
                            callerTag = callerMatcher.replaceAll("")
                        }
                        if (callerTag.length > 23 && Build.VERSION.SDK_INT < 26) {
                            // The shortened tag is not used further
                            callerTag.substring(0, 23)
                        }
                    }
                }
            }
            // The value is stored whatever the logging outcome.
            field = value
        }

    /**
     * index decides the left margin, and actualIndex appears only in the log message.
     */
    fun addCellToRow(rowLayout: LinearLayout, index: Int, actualIndex: Int): LinearLayout {
        // Debug log tagged with the calling class name
        val level = Logger.LogLevel.DEBUG
        val logger = Logger.getInstance()
        val builder = StringBuilder()
        val element = StackTraceUtil.caller("Throwable().stackTrace") as StackTraceElement?
        var callerTag = "N/A"
        var tag = element?.className?.substringAfterLast('.')
            ?: DynamicListGridLayout::class.java.canonicalName ?: "N/A"
        val matcher = AnonymousSuffixPattern.anonymousSuffix.matcher(tag)
        if (matcher.find()) {
            tag = matcher.replaceAll("")
        }
        if (tag.length > 23 && Build.VERSION.SDK_INT < 26) {
            tag = tag.substring(0, 23)
        }
        val prefix = builder.append(tag).append(" - ")
        val message: String? = "addCellToRow called with columnIndex: $index, actualIndex: $actualIndex"
        if (!LogUtils.appendAndLog(prefix, message ?: "null ", " ", logger, level)) {
            val packageName = runCatching {
                val application = Class.forName("android.app.AppGlobals")
                    .getMethod("getInitialApplication").invoke(null) as Application
                application.packageName
            }.getOrDefault("")
            if (DebugFlags.isDebugEnabled()) {
                if (packageName.contains("co.belrabex")) {
                    val callerElement =
                        StackTraceUtil.caller("Throwable().stackTrace") as StackTraceElement?
                    val callerName = callerElement?.className?.substringAfterLast('.')
                        ?: DynamicListGridLayout::class.java.canonicalName
                    if (callerName != null) {
                        callerTag = callerName
                    }
                    val callerMatcher = AnonymousSuffixPattern.anonymousSuffix.matcher(callerTag)
                    if (callerMatcher.find()) {
                        callerTag = callerMatcher.replaceAll("")
                    }
                    if (callerTag.length > 23 && Build.VERSION.SDK_INT < 26) {
                        // The shortened tag is not used further
                        callerTag.substring(0, 23)
                    }
                }
            }
        }
        // LayoutParams here is LinearLayout.LayoutParams. A width of 0 with weight 1 splits the
        // row's free width equally, so three cells each get one third.
        val cellLayout = LinearLayout(context).apply {
            layoutParams = LayoutParams(
                0,
                LayoutParams.WRAP_CONTENT
            ).apply {
                weight = 1f
                // Only the first column sits flush. Index 0 gets a margin of 0, while index 1 and
                // later get context.dpToPx(4f), which leaves a gap between neighbouring cells.
                leftMargin = if (index == 0) 0 else context.dpToPx(4f)
            }
            orientation = VERTICAL
        }
        // The cell is attached before it is returned. Calling again with the same index adds a
        // second cell rather than reusing the first.
        rowLayout.addView(cellLayout)
        return cellLayout
    }
}
