package app.inapp.sync

import android.content.Context
import app.model.SdkInstance
import com.moengage.inapp.internal.a_2
import com.moengage.inapp.internal.d_2

/** Whether in-apps may be shown, and the screen they would be shown on. */
object InAppUtils {
    fun canProcessInApp(context: Context, sdkInstance: SdkInstance): Boolean =
        a_2.c.a().isEnabled && !SdkInstanceRegistry.getCoreInstance(sdkInstance).hasFailed

    fun getScreenName(sdkInstance: SdkInstance): String? = d_2.a.L()?.javaClass?.name
}
