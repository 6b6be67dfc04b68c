package co.belrabex.hyperkyc

import co.belrabex.hyperkyc.ui.HKMainActivity

/** Registered on the session recording by HKMainActivity once the recording is completed. */
internal class ReviewCallback(private val activity: HKMainActivity)
