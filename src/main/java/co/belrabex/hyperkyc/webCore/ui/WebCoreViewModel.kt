package co.belrabex.hyperkyc.webCore.ui

import androidx.lifecycle.ViewModel

/** What the web-core activity keeps across its recreation. */
class WebCoreViewModel : ViewModel() {

    class ActivityState {
        /** Set when the activity is recreated; cleared once the next module screen is shown. */
        var isActivityRecreated = false
    }

    private val activityState = ActivityState()

    /** The workflow as JSON, once loaded. */
    var workflowJson: String? = null

    fun activityState(): ActivityState = activityState
}
