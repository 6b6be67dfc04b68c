package com.renvelia.devicefingerprint.datacollectors

import android.content.Context
import com.renvelia.devicefingerprint.models.devicedataholder.AppSetId
import com.renvelia.devicefingerprint.tools.CrashReporter
import com.google.android.gms.appset.AppSet
import kotlinx.coroutines.tasks.await

class AppSetIdProvider(private val context: Context) {

	/**
	 * Get the app set id, or a default [AppSetId] if it could not be retrieved.
	 */
	suspend fun getAppSetId(): AppSetId {
		// getClient is outside the try, so an exception there reaches the caller.
		val client = AppSet.getClient(context)
		var appSetId = AppSetId()

		try {
			// await suspends until the task completes. Any failure is reported and leaves the
			// default AppSetId.
			val appSetIdInfo = client.appSetIdInfo.await()
			appSetId = AppSetId(id = appSetIdInfo.id, scope = appSetIdInfo.scope)
		} catch (e: Throwable) {
			CrashReporter.report(e)
		}
		return appSetId
	}
}
