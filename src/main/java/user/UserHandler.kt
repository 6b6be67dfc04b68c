/*
 * Each public method queues its work through run as a named non-async Task, so calls reach the
 * repository one at a time, in call order, and off the caller's thread. Events and attribute
 * changes both end as DataPointEntity rows whose details JSON holds the name, the attributes and
 * an interactivity flag. Attributes are also kept in a cache, so a later call can be compared with
 * what was last sent.
 */
package user

import analytics.EventProperties
import android.content.Context
import androidx.core.content.pm.PackageInfoCompat
import app.core.CoreEvaluator
import app.core.CoreInstanceManager
import app.model.SdkInstance
import entity.AttributeCacheEntity
import entity.DataPointEntity
import model.Attribute
import org.json.JSONObject
import status.InstallStatus
import task.Task
import utils.currentMillis

/**
 * Records the user's events and attributes as data points in the instance's database, on its task
 * handler. An attribute is recorded only when it is not blacklisted, not empty, and changed or due
 * for resending; a unique id must not match a blocked pattern.
 */
internal class UserHandler(private val sdkInstance: SdkInstance) {
    private val evaluator = CoreEvaluator()

    fun trackEvent(context: Context, eventName: String, properties: EventProperties) = run(context, "TRACK_EVENT") {
        it.insertDataPoint(dataPoint(eventName, properties.attributes, properties.isInteractive))
    }

    fun setUserAttribute(context: Context, attribute: Attribute) = run(context, "SET_USER_ATTRIBUTE") {
        // Blacklisted names and empty values end the task before anything is read or written.
        if (!evaluator.isNotBlacklisted(attribute, BLACKLISTED_ATTRIBUTES) || evaluator.isAttributeValueEmpty(attribute)) {
            return@run
        }
        // The cache row keeps the value as text together with its runtime class name, so 5 and "5"
        // get different type names.
        val tracked = AttributeCacheEntity(attribute.name, attribute.value.toString(), currentMillis(), attribute.value.javaClass.simpleName)
        val saved = it.getAttribute(attribute.name)
        if (!evaluator.isSendRequired(tracked, saved, ATTRIBUTE_RESEND_MILLIS)) return@run
        // A first value inserts the cache row and a later one overwrites it. In both cases the
        // data point follows.
        if (saved == null) it.storeAttribute(tracked) else it.updateAttribute(tracked)
        it.insertDataPoint(dataPoint(EVENT_USER_ATTRIBUTE, JSONObject().put(attribute.name, attribute.value), true))
    }

    fun setUniqueId(context: Context, attribute: Attribute) {
        // This check runs on the caller's thread, so a rejected id queues nothing: neither the
        // store nor the attribute.
        if (!evaluator.isUniqueIdAllowed(BLOCKED_UNIQUE_IDS, attribute.value.toString())) return
        // Storing the id and sending it as an attribute are separate tasks, and the serial thread
        // runs them in this order.
        run(context, "SET_UNIQUE_ID") { it.storeUniqueId(attribute.value.toString()) }
        setUserAttribute(context, Attribute(UNIQUE_ID, attribute.value))
    }

    /** Changes an existing unique id to a new one; without a unique id it sets one. */
    fun setAlias(context: Context, attribute: Attribute) = run(context, "SET_ALIAS") {
        val current = it.getUniqueId()
        if (current == null) {
            // Inside this task, setUniqueId only queues more tasks, and they run after this one
            // ends.
            setUniqueId(context, attribute)
            return@run
        }
        if (!evaluator.isUniqueIdAllowed(BLOCKED_UNIQUE_IDS, attribute.value.toString())) return@run
        it.storeUniqueId(attribute.value.toString())
        // The cache is overwritten here without the resend check. The data point uses its own
        // alias key, not UNIQUE_ID.
        it.updateAttribute(AttributeCacheEntity(UNIQUE_ID, attribute.value.toString(), currentMillis(), attribute.value.javaClass.simpleName))
        it.insertDataPoint(dataPoint(EVENT_USER_ATTRIBUTE, JSONObject().put("USER_ATTRIBUTE_UNIQUE_ID_ALIAS", attribute.value), true))
    }

    fun identifyUser(context: Context, identifiers: Map<String, String>) = run(context, "IDENTIFY_USER") {
        it.setIdentityMap(identifiers)
    }

    fun trackAppStatus(context: Context, status: InstallStatus) =
        trackEvent(context, status.name, EventProperties().addAttribute("VERSION", versionCode(context)))

    private fun run(context: Context, name: String, block: (app.storage.LocalRepository) -> Unit) {
        sdkInstance.getTaskHandler().execute(Task(name, isAsyncTask = false) {
            block(CoreInstanceManager.getRepository(context, sdkInstance))
        })
    }

    private fun dataPoint(name: String, attributes: JSONObject, isInteractive: Boolean): DataPointEntity {
        // N_I_E is inverted: 0 means interactive and 1 means not.
        val details = JSONObject().put("N", name).put("ATTRS", attributes).put("N_I_E", if (isInteractive) 0 else 1)
        return DataPointEntity(-1, currentMillis(), details.toString())
    }

    private fun versionCode(context: Context): Long =
        PackageInfoCompat.getLongVersionCode(context.packageManager.getPackageInfo(context.packageName, 0))

    companion object {
        const val UNIQUE_ID = "USER_ATTRIBUTE_UNIQUE_ID"
        const val EVENT_USER_ATTRIBUTE = "EVENT_ACTION_USER_ATTRIBUTE"
        private val BLACKLISTED_ATTRIBUTES = setOf("USER_ATTRIBUTE_DB_ID")
        private val BLOCKED_UNIQUE_IDS = setOf("(?i)null|undefined|unknown")
        // 24 * 60 * 60 * 1000 = 86,400,000 ms, one day, given to isSendRequired as the resend
        // window.
        private const val ATTRIBUTE_RESEND_MILLIS = 24 * 60 * 60 * 1000L
    }
}
