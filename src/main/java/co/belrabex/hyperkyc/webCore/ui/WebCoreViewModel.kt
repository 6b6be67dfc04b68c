package co.belrabex.hyperkyc.webCore.ui

import androidx.lifecycle.ViewModel
import co.belrabex.hyperkyc.data.models.HyperKycConfig
import com.google.gson.Gson
import java.util.UUID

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

    val gson = Gson()

    /** The activity's low-memory state handler (set by the activity). */
    lateinit var stateHandler: co.belrabex.hyperkyc.LowMemoryStateHandler
    fun lowMemoryStateHandler() = stateHandler

    /** The caller's config of this run, and the run's id that analytics events carry. */
    var kycConfig = HyperKycConfig()
    val journeyId: String = UUID.randomUUID().toString()

    /** The script that starts the page's web core on the loaded workflow. */
    fun buildInitScript(): String = "HyperKYCModule.init(${gson.toJson(workflowJson)})"
}
