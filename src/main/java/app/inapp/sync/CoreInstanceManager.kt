/*
 * Turns an in-app view's action into its effect. For DISMISS it detaches the view from its parent,
 * then passes the campaign id to every lifecycle listener of the instance. Any other action is
 * only logged.
 */
package app.inapp.sync

import actions.HKBaseActivity
import android.app.Activity
import android.view.View
import android.view.ViewGroup
import app.model.SdkInstance
import enums.InAppAction
import model.CampaignPayload

/** Carries out an in-app view's action on the activity it is shown in. */
class CoreInstanceManager(private val activity: Activity, private val sdkInstance: SdkInstance) {
    fun handleAction(view: View, action: HKBaseActivity, payload: CampaignPayload) {
        sdkInstance.logger.log { "InApp_9.2.0_ActionHandler handleAction() : ${action.action} ${payload.campaignId}" }
        when (action.action) {
            InAppAction.DISMISS -> {
                (view.parent as? ViewGroup)?.removeView(view)
                SdkInstanceRegistry.getCoreInstance(sdkInstance).lifecycleListeners.forEach { it.onDismiss(payload.campaignId) }
            }
        }
    }
}
