/*
 * Answers yes/no questions for the SDK from its arguments alone, keeping no state besides a log
 * tag. The checks cover attribute filtering and change detection, session recency, inactivity and
 * source changes, SDK and storage gating, batch position, unique id validation and screen
 * opt-outs. Parse or regex failures are logged and turned into a fixed answer, never rethrown.
 */
package app.core

import entity.AttributeCacheEntity
import java.util.regex.Pattern
import app.logging.Logger
import model.Attribute
import model.AttributeSnapshot
import org.json.JSONArray
import org.json.JSONObject
import session.Source
import session.UserSession
import session.isEmptySource
import utils.parseDate

internal class CoreEvaluator {

    private val tag = TAG

    /**
     * Matching is by exact, case-sensitive name through Set.contains.
     */
    fun isNotBlacklisted(
        attribute: Attribute,
        blackListedAttribute: Set<String>
    ): Boolean {
        return !blackListedAttribute.contains(attribute.name)
    }

    // True only for a session without a source that started at most 3 seconds before currentTime.
    fun isSessionRecent(
        userSession: UserSession?,
        currentTime: Long
    ): Boolean {
        userSession ?: return false

        if (!isEmptySource(userSession.source)) {
            return false
        }

        val sessionStartTime = parseDate(userSession.startTime).time
        // Milliseconds are divided by 1000 with integer truncation, so a gap of 3,999 ms gives 3
        // and still counts as recent while 4,000 gives 4; a start time later than currentTime
        // gives a negative value and also counts.
        val inactivePeriod = (currentTime - sessionStartTime) / 1000

        return inactivePeriod <= 3
    }

    fun isSessionInactive(
        lastActiveTime: Long,
        sessionInActivityDuration: Long,
        currentTime: Long
    ): Boolean {
        // Strictly later: with lastActiveTime 1,000 and a duration of 300, currentTime 1,300 is
        // still active and 1,301 is inactive.
        return (lastActiveTime + sessionInActivityDuration) < currentTime
    }

    // Changed when a source appears where none was saved, or when both are present and differ.
    fun isSourceChanged(
        savedSource: Source?,
        currentSource: Source?
    ): Boolean {
        // A saved source with an empty current one gives false, so a source disappearing is not a
        // change; two empty sources give false before any equality check.
        return (isEmptySource(savedSource) && isEmptySource(currentSource)).not()
                && ((isEmptySource(savedSource) && isEmptySource(currentSource).not())
                || ((isEmptySource(savedSource) || isEmptySource(currentSource).not()) && savedSource != currentSource))
    }

    fun isSecurityCompliant(isEncryptionEnabled: Boolean, hasSecurityModule: Boolean): Boolean {
        // False only when encryption is on and the security module is missing.
        return !isEncryptionEnabled || hasSecurityModule
    }

    fun isAttributeValueEmpty(attribute: Attribute): Boolean {
        // Only arrays and JSONArray can count as empty; an empty String, a List or any other value
        // gives false.
        return when (val value: Any = attribute.value) {
            is Array<*> -> value.isEmpty()
            is IntArray -> value.isEmpty()
            is FloatArray -> value.isEmpty()
            is DoubleArray -> value.isEmpty()
            is ShortArray -> value.isEmpty()
            is LongArray -> value.isEmpty()
            is JSONArray -> value.length() == 0
            else -> false
        }
    }

    fun isSdkOrStorageDisabled(
        isSdkEnabled: Boolean,
        isStorageAndAPICallEnabled: Boolean
    ): Boolean {
        return !isSdkEnabled || !isStorageAndAPICallEnabled
    }

    // A data point is interactive unless it carries a non-zero "N_I_E" flag.
    fun isInteractiveEvent(dataPointString: String): Boolean {
        return try {
            val rtsJson = JSONObject(dataPointString)
            return if (rtsJson.has("N_I_E")) {
                // getInt throws on a non-numeric flag, and the catch then returns true, the same
                // answer as for unparseable JSON.
                rtsJson.getInt("N_I_E") == 0
            } else {
                true
            }
        } catch (e: Throwable) {
            Logger.print(1, e) { "$tag isInteractiveEvent() : " }
            true
        }
    }

    fun isLastBatch(totalPendingBatchCount: Long, currentBatchIndex: Long): Boolean {
        // A total of -1 makes every index the last; otherwise indices are 0-based, so with 5
        // pending batches only index 4 is last.
        return totalPendingBatchCount == -1L || currentBatchIndex == (totalPendingBatchCount - 1)
    }

    fun isUniqueIdAllowed(
        uniqueIdRegexList: Set<String>,
        trackedUniqueId: String
    ): Boolean {
        if (trackedUniqueId.isBlank()) {
            Logger.print(2) { uniqueIdErrorMessage }
            return false
        }
        // The patterns act as a block list: an id that fully matches any of them (Pattern.matches
        // needs the whole string) is rejected.
        try {
            uniqueIdRegexList.forEach {
                if (Pattern.matches(it, trackedUniqueId)) {
                    return false
                }
            }
        } catch (e: Throwable) {
            // A pattern that fails to compile ends the loop with the exception logged, and the id
            // is then accepted.
            Logger.print(1, e) { "$tag isValidUniqueId() : " }
        }


        return true
    }

    fun isAttributeChanged(
        trackedAttribute: AttributeSnapshot,
        savedAttribute: AttributeSnapshot?,
        shouldIgnoreCachedValue: Boolean
    ): Boolean {
        // shouldIgnoreCachedValue forces true; otherwise a missing snapshot or a different name or
        // value counts as changed, with values compared by equals.
        return shouldIgnoreCachedValue
                || savedAttribute == null
                || trackedAttribute.name != savedAttribute.name
                || trackedAttribute.value != savedAttribute.value
    }

    fun isSendRequired(
        trackedAttribute: AttributeCacheEntity?,
        savedAttribute: AttributeCacheEntity?,
        sendDelay: Long
    ): Boolean {
        if (savedAttribute == null || trackedAttribute == null) {
            return true
        }
        if (trackedAttribute.name != savedAttribute.name) {
            return true
        }
        if (trackedAttribute.dataType != savedAttribute.dataType) {
            return true
        }
        // An unchanged value is still resent once more than sendDelay has passed: saved at 1,000
        // with delay 500, a tracked time of 1,501 resends but 1,500 does not.
        return trackedAttribute.value != savedAttribute.value
                || savedAttribute.lastTrackedTime + sendDelay < trackedAttribute.lastTrackedTime
    }

    fun isScreenTracked(
        screenName: String,
        optedOutScreenNames: Set<String>
    ): Boolean {
        // An empty opt-out set tracks every screen; otherwise only an exact name match opts a
        // screen out.
        return optedOutScreenNames.isEmpty() || !optedOutScreenNames.contains(screenName)
    }

    companion object {
        private const val TAG = "Core_MoECoreEvaluator"

        private const val uniqueIdErrorMessage = "Unique Id cannot be empty. Not Accepted"
    }
}
