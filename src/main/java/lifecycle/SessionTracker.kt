package lifecycle

import android.app.Activity
import app.core.CoreEvaluator
import app.core.CoreInstanceManager
import app.model.SdkInstance
import java.util.UUID
import session.Source
import session.UserSession
import utils.currentMillis
import utils.isoDate

/**
 * Keeps the instance's session by the evaluator's rules: a new session on the first start, after
 * the inactivity period, or when the opening source changes; a source that arrives within 3 s of a
 * source-less session start joins that session instead. The session is kept in the instance's store
 * and read back, with the last app close as the last active time, at the first activity start.
 */
internal class SessionTracker(private val sdkInstance: SdkInstance) {
    private val evaluator = CoreEvaluator()

    @Volatile
    var userSession: UserSession? = null
        private set

    @Volatile
    private var lastActiveTime = 0L

    @Volatile
    private var isLoaded = false

    fun onActivityStart(activity: Activity) {
        val repository = CoreInstanceManager.getRepository(activity, sdkInstance)
        if (!isLoaded) {
            isLoaded = true
            userSession = repository.getSession()
            lastActiveTime = repository.keyValueStore.get("last_app_close")?.value?.toLong() ?: 0L
        }
        val before = userSession
        onStart(sourceOf(activity), currentMillis())
        userSession?.takeIf { it !== before }?.let {
            repository.setSession(it)
            repository.storeUserSessionId(it.sessionId)
        }
    }

    fun onStart(source: Source?, now: Long) {
        val session = userSession
        userSession = when {
            session == null || evaluator.isSessionInactive(lastActiveTime, INACTIVITY_MILLIS, now) -> newSession(source, now)
            !evaluator.isSourceChanged(session.source, source) -> session
            evaluator.isSessionRecent(session, now) -> session.copy(source = source)
            else -> newSession(source, now)
        }
        lastActiveTime = now
        sdkInstance.logger.log { "Core_SessionTracker onStart() : ${userSession?.sessionId}" }
    }

    fun onAppBackground(now: Long) {
        lastActiveTime = now
    }

    private fun newSession(source: Source?, now: Long) = UserSession(UUID.randomUUID().toString(), isoDate(now), source)

    private fun sourceOf(activity: Activity): Source? = activity.intent?.data?.let {
        if (!it.isHierarchical) return null
        Source(it.getQueryParameter("utm_source"), it.getQueryParameter("utm_medium"), it.getQueryParameter("utm_campaign"))
    }

    companion object {
        const val INACTIVITY_MILLIS = 30 * 60 * 1000L
    }
}
