package app.inapp.sync

import app.model.SdkInstance
import model.CampaignPayload

/** A campaign whose view could not be made: recorded as a failure of that campaign. */
object InAppExceptionHandler {
    fun handle(throwable: Throwable, payload: CampaignPayload, sdkInstance: SdkInstance) {
        SdkInstanceRegistry.getSdkStorageHandler(sdkInstance).recordFailure(payload, "IMP_VIEW_CREATION_FLR")
    }
}
