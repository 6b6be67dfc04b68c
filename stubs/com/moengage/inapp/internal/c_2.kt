// Stand-in for MoEngage's in-app controller (minified com.moengage.inapp.internal; MoEngage isn't served).
package com.moengage.inapp.internal

import assets.AssetsManager
import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.FrameLayout
import app.inapp.model.InAppCampaign
import app.inapp.sync.SdkInstanceRegistry
import app.model.SdkInstance
import app.sync.SyncType
import entities.CampaignSource
import enums.InAppPosition
import inapp.state.UpdateCampaignState
import inapp.view.HtmlInAppViewEngine
import inapp.view.HtmlNudgeViewEngine
import listeners.SelfHandledInAppCallback
import listeners.SelfHandledInAppsCallback
import model.HtmlAssets
import model.HtmlCampaignPayload
import model.InAppMargin
import model.NudgeCampaignPayload
import model.ViewCreationMeta
import org.json.JSONObject
import sdk.DebugFlags
import selfhandled.CampaignData
import selfhandled.SelfHandledCampaignsData
import selfhandled.SelfHandledData
import storage.CampaignMapper
import style.ActivityViewModelStoreLookup
import types.TemplateType
import types.UpdateType
import utils.Dispatcher
import utils.isMainThread

/**
 * Picks the stored campaigns that may be shown now (in-app type, template, contexts, shown count
 * below "max_times") and shows them on the activity in front through the project's view engines;
 * self-handled ones go to the app, which shows them itself.
 */
class c_2(private val sdkInstance: SdkInstance) {
    @Volatile
    var contexts: Set<String> = emptySet()
        private set

    fun setContexts(contexts: Set<String>) {
        this.contexts = contexts
    }

    /** An app open syncs the campaigns when the sync rules call for it. */
    fun updateAppOpen(context: Context) {
        SdkInstanceRegistry.getInAppController(context, sdkInstance).metaSyncManager
            .syncMeta(context, SyncType.APP_OPEN, null, {}, {})
    }

    /** Shows a due in-app over the activity in front and hands a due self-handled one to the app's listeners. */
    fun processCampaigns(context: Context, source: CampaignSource) {
        showInApp(context)
        val core = SdkInstanceRegistry.getCoreInstance(sdkInstance)
        if (core.listener == null && core.callback == null) return
        val data = selfHandled(context).firstOrNull() ?: return
        Dispatcher.runOnMainThread {
            core.listener?.onSelfHandledAvailable(data)
            core.callback?.onSelfHandledInAppResult(data)
        }
    }

    /** Views are built on the main thread; an app open comes on the instance's worker thread. */
    private fun onMainThread(block: () -> Unit) = if (isMainThread()) block() else Dispatcher.runOnMainThread(block)

    private fun eligible(context: Context, type: TemplateType, inAppType: String?): List<InAppCampaign> {
        val all = SdkInstanceRegistry.getInAppHandler(context, sdkInstance).getAllCampaigns()
        return CampaignMapper(context, sdkInstance).mapToCampaignEntries(all).filter {
            val json = it.campaign.payload
            val campaignContexts = json.optJSONArray("contexts")?.let { a -> (0 until a.length()).map(a::getString) }.orEmpty()
            it.campaign.templateType == type && (inAppType == null || json.optString("inapp_type", "GENERAL") == inAppType) &&
                it.state.count < json.optInt("max_times", Int.MAX_VALUE) &&
                (campaignContexts.isEmpty() || campaignContexts.any { c -> c in contexts })
        }
    }

    /** The campaign's asset files, fetched here on the worker thread so that the view, built on the main thread, finds them. */
    private fun assets(context: Context, campaignId: String, json: JSONObject) =
        HtmlAssets(json.optJSONArray("assets")?.let { a -> (0 until a.length()).map(a::getString) }
            ?.also { AssetsManager(context, sdkInstance).downloadAll(campaignId, it) })

    private fun viewCreationMeta(activity: Activity): ViewCreationMeta {
        val metrics = activity.resources.displayMetrics
        val id = activity.resources.getIdentifier("status_bar_height", "dimen", "android")
        val statusBar = if (id > 0) activity.resources.getDimensionPixelSize(id) else 0
        return ViewCreationMeta(DebugFlags(metrics.widthPixels, metrics.heightPixels), statusBar, 0)
    }

    private fun show(context: Context, activity: Activity, campaignId: String, view: View?) {
        view ?: return
        activity.findViewById<FrameLayout>(android.R.id.content)!!.addView(view)
        UpdateCampaignState(context, sdkInstance, UpdateType.SHOWN, campaignId, false).update()
        SdkInstanceRegistry.getCoreInstance(sdkInstance).lifecycleListeners.forEach { it.onShown(campaignId) }
    }

    fun showInApp(context: Context) {
        val campaign = eligible(context, TemplateType.HTML, "GENERAL").firstOrNull() ?: return
        val json = campaign.campaign.payload
        val payload = HtmlCampaignPayload(campaign.campaign.id, json.getString("html"), assets(context, campaign.campaign.id, json))
        onMainThread {
            val activity = d_2.a.L() ?: return@onMainThread
            show(context, activity, campaign.campaign.id,
                HtmlInAppViewEngine(activity, sdkInstance, payload, viewCreationMeta(activity)).createView())
        }
    }

    fun showNudge(context: Context, inAppPosition: InAppPosition) {
        val campaign = eligible(context, TemplateType.HTML, "NUDGE").firstOrNull {
            inAppPosition == InAppPosition.ANY || it.campaign.payload.optString("position") == inAppPosition.name
        } ?: return
        val json = campaign.campaign.payload
        val style = json.optJSONObject("style") ?: JSONObject()
        val margin = style.optJSONObject("margin") ?: JSONObject()
        val payload = NudgeCampaignPayload(
            campaign.campaign.id, json.getString("html"), assets(context, campaign.campaign.id, json), View.generateViewId(),
            InAppPosition.valueOf(json.optString("position", "BOTTOM")),
            ActivityViewModelStoreLookup(style.optDouble("width", 100.0), style.optDouble("height", 20.0),
                InAppMargin(margin.optDouble("left", 0.0), margin.optDouble("right", 0.0),
                    margin.optDouble("top", 0.0), margin.optDouble("bottom", 0.0)))
        )
        onMainThread {
            val activity = d_2.a.L() ?: return@onMainThread
            show(context, activity, campaign.campaign.id,
                HtmlNudgeViewEngine(activity, sdkInstance, payload, viewCreationMeta(activity)).createView())
        }
    }

    fun handleSelfHandled(context: Context, data: SelfHandledData) {
        UpdateCampaignState(context, sdkInstance, UpdateType.SHOWN, data.campaignData.campaignId, true).update()
        SdkInstanceRegistry.getCoreInstance(sdkInstance).lifecycleListeners.forEach { it.onShown(data.campaignData.campaignId) }
    }

    private fun selfHandled(context: Context) = eligible(context, TemplateType.SELF_HANDLED, null).map {
        SelfHandledData(CampaignData(it.campaign.id, it.campaign.payload.optString("payload")))
    }

    fun getSelfHandledInApp(context: Context, listener: SelfHandledInAppCallback) {
        val data = selfHandled(context).firstOrNull()
        Dispatcher.runOnMainThread { listener.onSelfHandledInAppResult(data) }
    }

    fun getSelfHandledInApps(context: Context, listener: SelfHandledInAppsCallback) {
        val data = SelfHandledCampaignsData(selfHandled(context))
        Dispatcher.runOnMainThread { listener.onSelfHandledInAppsResult(data) }
    }
}
