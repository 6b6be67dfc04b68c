/*
 * Exposes a single shared facade for in-app campaign operations. Each public method first resolves
 * an SdkInstance from the core SdkInstanceRegistry: the default instance, one looked up by app id,
 * or getInstanceOrDefault for nudges. If none is found it stops, and otherwise a private *Instance
 * method forwards the work. That work goes to the meta handler or core instance supplied by the
 * in-app registry, imported as InAppInstanceProvider. The self-handled widget, dismiss and handle
 * paths are gated by InAppUtils.canProcessInApp, and changes to contexts are followed by a tracked
 * event.
 */
package app.inapp

import app.inapp.model.EventPayload
import app.inapp.handler.SdkEventTracker
import listeners.InAppLifecycleListener
import listeners.SelfHandledInAppCallback
import listeners.SelfHandledInAppsCallback
import listeners.SelfHandledListener
import selfhandled.SelfHandledData
import android.content.Context
import enums.InAppPosition
import utils.Dispatcher
import app.core.SdkInstanceRegistry
import app.inapp.sync.SdkInstanceRegistry as InAppInstanceProvider
import app.inapp.sync.InAppSelfHandler
import app.inapp.sync.InAppUtils
import app.logging.Logger
import app.model.SdkInstance

class InAppHelper private constructor() {

    /**
     * Prefix for the log lines written by this class.
     */
    private val tag = "InApp_9.2.0_MoEInAppHelper"

    companion object {

        /**
         * Lazily created shared instance, stored once inside getInstance and reused after that.
         */
        private var instance: InAppHelper? = null

        fun getInstance(): InAppHelper {
            // The fast path returns the cached object without locking; otherwise the lock is taken
            // and the field is checked again, so two threads that both saw null still store and
            // return one object.
            return instance ?: synchronized(InAppHelper::class.java) {
                val inst = instance ?: InAppHelper()
                instance = inst
                inst
            }
        }
    }

    /**
     * Updates the widget with the given id for a self-handled campaign.
     *
     * @param context Android context
     * @param selfHandledData [SelfHandledData] data of a self handled campaign
     * @param widgetId [Int] id of the widget.
     *
     */
    fun updateWidget(context: Context, selfHandledData: SelfHandledData, widgetId: Int) {
        // Uses the default instance rather than an app id; if no default instance exists, the call
        // does nothing and logs nothing.
        val sdkInstance = SdkInstanceRegistry.getDefaultInstance() ?: return
        updateWidgetInstance(context, sdkInstance, selfHandledData, widgetId)
    }

    fun dismissSelfHandled(context: Context, selfHandledData: SelfHandledData) {
        val sdkInstance = SdkInstanceRegistry.getDefaultInstance() ?: return
        dismissSelfHandledInstance(context, sdkInstance, selfHandledData)
    }

    /**
     * Handles a self-managed campaign payload.
     * @param context   Application's context
     * @param selfHandledData A [SelfHandledData] of the campaign rendered by the self-managed logic.
     */
    fun handleSelfHandled(context: Context, selfHandledData: SelfHandledData) {
        val sdkInstance = SdkInstanceRegistry.getDefaultInstance() ?: return
        handleSelfHandledInstance(context, sdkInstance, selfHandledData)
    }

    fun setInAppListener(appId: String, listener: SelfHandledListener?) {
        // An unknown appId makes this call do nothing; a null listener is forwarded as given.
        val sdkInstance = SdkInstanceRegistry.getInstance(appId) ?: return
        setInAppListenerInstance(sdkInstance, listener)
    }

    /**
     * Sets contexts of current screen.
     *
     * @param contexts [Set] of [String] representing contexts of current screen
     * @param appId [String] workspace/application id
     *
     */

    fun setContexts(contexts: Set<String>, appId: String) {
        val sdkInstance = SdkInstanceRegistry.getInstance(appId) ?: return
        setContextsInstance(sdkInstance, contexts)
    }

    fun setSelfHandledListener2(appId: String, listener: SelfHandledInAppCallback?) {
        val sdkInstance = SdkInstanceRegistry.getInstance(appId) ?: return
        setSelfHandledListenerInstance(sdkInstance, listener)
    }


    /**
     * Shows an in-app campaign.
     */
    fun showInApp2(context: Context, appId: String) {
        // Unlike the setters, a missing instance here is logged before returning.
        val sdkInstance = SdkInstanceRegistry.getInstance(appId)
        if (sdkInstance == null) {
            Logger.print {
                tag + " showInApp() : Instance not initialised, cannot process further"
            }
            return
        }
        showInAppInstance(sdkInstance, context)
    }

    /**
     * Shows a nudge campaign at the given position.
     */
    fun showNudge2(context: Context, inAppPosition: InAppPosition, appId: String?) {
        // getInstanceOrDefault is the only lookup in this class that accepts a nullable appId.
        val sdkInstance = SdkInstanceRegistry.getInstanceOrDefault(appId)
        if (sdkInstance == null) {
            Logger.print {
                tag + " showNudge() : Instance not initialised, cannot process further"
            }
            return
        }
        showNudgeInstance(sdkInstance, context, inAppPosition)
    }


    /**
     * Adds a listener for in-app lifecycle events.
     */
    fun addListener(appId: String, listener: InAppLifecycleListener) {
        val sdkInstance = SdkInstanceRegistry.getInstance(appId) ?: return
        addListenerInstance(sdkInstance, listener)
    }

    /**
     * Explicitly enables InApp.
     */
    fun enableInApp() {
        com.moengage.inapp.internal.a_2.c.a().E(true)
    }

    /**
     *  Fetches a self-handled in-app and passes it to [listener]; passes null
     *  if the instance is not found.
     *
     * @param context application context
     */

    fun getSelfHandledInApp2(
        context: Context,
        appId: String,
        listener: SelfHandledInAppCallback
    ) {
        // When the lookup fails, the listener still receives null, posted through
        // Dispatcher.runOnMainThread, so a caller waiting on the callback always gets an answer.
        val sdkInstance = SdkInstanceRegistry.getInstance(appId)
        if (sdkInstance == null) {
            Logger.print(1) {
                tag + " getSelfHandledInApp() : Instance not found"
            }
            Dispatcher.runOnMainThread {
                listener.onSelfHandledInAppResult(null)
            }
            return
        }
        getSelfHandledInAppInstance(sdkInstance, context, listener)
    }

    /**
     *  Fetches the self-handled in-apps and passes them to [listener]; passes null
     *  if the instance is not found.
     *
     * @param context application context
     */
    fun getSelfHandledInApps2(
        context: Context,
        workspaceId: String,
        listener: SelfHandledInAppsCallback
    ) {
        // Same fallback as getSelfHandledInApp2: a null result is delivered on the main thread
        // through onSelfHandledInAppsResult.
        val sdkInstance = SdkInstanceRegistry.getInstance(workspaceId)
        if (sdkInstance == null) {
            Logger.print(1) {
                tag + " getSelfHandledInApps() : Instance not found"
            }
            Dispatcher.runOnMainThread {
                listener.onSelfHandledInAppsResult(null)
            }
            return
        }
        getSelfHandledInAppsInstance(sdkInstance, context, listener)
    }


    /**
     * Clears all contexts.
     */
    fun resetContexts(appId: String) {
        val sdkInstance = SdkInstanceRegistry.getInstance(appId) ?: return
        resetContextsInstance(sdkInstance)
    }


    private fun resetContextsInstance(sdkInstance: SdkInstance) {
        // Contexts are cleared by storing an empty set, and then CONTEXT_RESET is tracked with the
        // current screen name; the event is sent even if no contexts were set before.
        InAppInstanceProvider.getMetaHandler(sdkInstance).setContexts(emptySet())
        SdkEventTracker.trackEvent(
            sdkInstance,
            EventPayload(
                reportType = "CONTEXT_RESET",
                screenName = InAppUtils.getScreenName(sdkInstance)
            )
        )
    }

    private fun updateWidgetInstance(
        context: Context,
        sdkInstance: SdkInstance,
        selfHandledData: SelfHandledData,
        widgetId: Int
    ) {
        // If canProcessInApp returns false, the widget update is dropped without logging; only
        // campaignData from the payload is passed on.
        if (!InAppUtils.canProcessInApp(context, sdkInstance)) {
            return
        }
        InAppSelfHandler.updateWidget(context, sdkInstance, selfHandledData.campaignData, widgetId)
    }

    private fun dismissSelfHandledInstance(
        context: Context,
        sdkInstance: SdkInstance,
        selfHandledData: SelfHandledData
    ) {
        // Only this self-handled path catches exceptions: a failure in the gate or in
        // dismissCampaign is logged at level 1 together with the exception instead of reaching the
        // caller.
        try {
            if (!InAppUtils.canProcessInApp(context, sdkInstance)) {
                return
            }
            InAppSelfHandler.dismissCampaign(context, sdkInstance, selfHandledData.campaignData)
        } catch (e: Exception) {
            sdkInstance.logger.log(1, e) {
                tag + " selfHandledDismissed() : "
            }

        }
    }
    private fun handleSelfHandledInstance(
        context: Context,
        sdkInstance: SdkInstance,
        selfHandledData: SelfHandledData
    ) {
        if (!InAppUtils.canProcessInApp(context, sdkInstance)) {
            return
        }
        val metaHandler = InAppInstanceProvider.getMetaHandler(sdkInstance)
        metaHandler.handleSelfHandled(context, selfHandledData)
        // The campaign is tracked only after the gate has passed and the meta handler has
        // processed the payload.
        SdkEventTracker.trackCampaign(sdkInstance, selfHandledData.campaignData.campaignId)
    }

    private fun setInAppListenerInstance(sdkInstance: SdkInstance, listener: SelfHandledListener?) {
        // Registers the listener on the core instance, not on the meta handler.
        InAppInstanceProvider.getCoreInstance(sdkInstance).setSelfHandledListener(listener)
    }

    private fun setContextsInstance(sdkInstance: SdkInstance, contexts: Set<String>) {
        // The contexts are stored before CONTEXT_SET is tracked, so the event follows the new set;
        // the screen name is looked up the same way as in resetContextsInstance.
        InAppInstanceProvider.getMetaHandler(sdkInstance).setContexts(contexts)
        SdkEventTracker.trackEvent(
            sdkInstance,
            EventPayload(
                reportType = "CONTEXT_SET",
                screenName = InAppUtils.getScreenName(sdkInstance)
            )
        )
    }

    private fun setSelfHandledListenerInstance(
        sdkInstance: SdkInstance,
        listener: SelfHandledInAppCallback?
    ) {
        sdkInstance.logger.log {
            tag + " setSelfHandledListener() : Setting self handled listener"
        }
        // Stores the callback on the core instance, whereas the self-handled fetch methods below
        // take their listener on each call.
        InAppInstanceProvider.getCoreInstance(sdkInstance).setSelfHandledCallback(listener)
    }

    private fun showInAppInstance(sdkInstance: SdkInstance, context: Context) {
        // No canProcessInApp check is made here or in showNudgeInstance, unlike the self-handled
        // widget, dismiss and handle paths.
        InAppInstanceProvider.getMetaHandler(sdkInstance).showInApp(context)
    }

    private fun showNudgeInstance(
        sdkInstance: SdkInstance,
        context: Context,
        inAppPosition: InAppPosition
    ) {
        InAppInstanceProvider.getMetaHandler(sdkInstance)
            .showNudge(context, inAppPosition)
    }

    private fun addListenerInstance(sdkInstance: SdkInstance, listener: InAppLifecycleListener) {
        // Adds to the core instance's lifecycleListeners; nothing in this class removes listeners.
        InAppInstanceProvider.getCoreInstance(sdkInstance).lifecycleListeners.add(listener)
    }




    private fun getSelfHandledInAppInstance(
        sdkInstance: SdkInstance,
        context: Context,
        listener: SelfHandledInAppCallback
    ) {
        sdkInstance.logger.log {
            tag + " getSelfHandledInApp() : "
        }
        val metaHandler = InAppInstanceProvider.getMetaHandler(sdkInstance)
        // The result reaches listener through the meta handler; this method delivers nothing
        // itself, not even on failure.
        metaHandler.getSelfHandledInApp(context, listener)
    }

    private fun getSelfHandledInAppsInstance(
        sdkInstance: SdkInstance,
        context: Context,
        listener: SelfHandledInAppsCallback
    ) {
        sdkInstance.logger.log {
            tag + " getSelfHandledInApps() : "
        }
        val metaHandler = InAppInstanceProvider.getMetaHandler(sdkInstance)
        // Mirrors getSelfHandledInAppInstance but for the multi-campaign callback.
        metaHandler.getSelfHandledInApps(context, listener)
    }
}
