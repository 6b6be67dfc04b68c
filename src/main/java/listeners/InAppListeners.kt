package listeners

import selfhandled.SelfHandledCampaignsData
import selfhandled.SelfHandledData

/** Told when an in-app is shown and dismissed. */
interface InAppLifecycleListener {
    fun onShown(campaignId: String)
    fun onDismiss(campaignId: String)
}

/** Told when a self-handled in-app is available. */
fun interface SelfHandledListener {
    fun onSelfHandledAvailable(data: SelfHandledData?)
}

fun interface SelfHandledInAppCallback {
    fun onSelfHandledInAppResult(data: SelfHandledData?)
}

fun interface SelfHandledInAppsCallback {
    fun onSelfHandledInAppsResult(data: SelfHandledCampaignsData?)
}
