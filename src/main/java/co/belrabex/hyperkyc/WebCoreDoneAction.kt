package co.belrabex.hyperkyc

import co.belrabex.hyperkyc.webCore.ui.HKWebCoreActivity

/** Runs once the native screens over the web core have all closed: a page already done returns its result. */
internal object WebCoreDoneAction : (HKWebCoreActivity) -> Unit {
    override fun invoke(activity: HKWebCoreActivity) = activity.navigateToSuccessIfTasksDone(MapResultHandler)
}
