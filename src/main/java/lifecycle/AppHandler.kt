package lifecycle

import android.content.Context
import app.core.CoreInstanceManager
import app.model.SdkInstance
import inapp.state.AppOpenHandler
import reports.ReportsSyncer
import utils.currentMillis

/**
 * App open: records the foreground state, syncs the config when due and hands the app open to
 * the in-app module. App close: records the
 * background state and the close time, and sends the tracked data.
 */
internal class AppHandler(private val sdkInstance: SdkInstance) {
    fun onAppOpen(context: Context) {
        val store = CoreInstanceManager.getRepository(context, sdkInstance).keyValueStore
        store.put("app_state", "foreground")
        store.put("last_app_open", currentMillis())
        CoreInstanceManager.getController(sdkInstance).syncConfig(context)
        AppOpenHandler(context, sdkInstance).onAppOpen()
    }

    fun onAppClose(context: Context) {
        val store = CoreInstanceManager.getRepository(context, sdkInstance).keyValueStore
        store.put("app_state", "background")
        store.put("last_app_close", currentMillis())
        ReportsSyncer().syncData(context, sdkInstance)
    }
}
