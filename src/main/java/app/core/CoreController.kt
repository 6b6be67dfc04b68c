/*
 * Routes one SDK instance's public calls to its user, auth, app and session handlers, and most
 * entry points log and swallow any Throwable. User data calls such as identifyUser and trackEvent
 * run straight away on the caller's thread. Deletion, logout, app open and close, install status
 * and config sync are wrapped as named Tasks on the instance's task handler. initialize wires the
 * activity and process lifecycle observers, each created at most once per controller, and queues
 * the stored config ahead of the app open that the process observer triggers.
 */
package app.core

import analytics.EventProperties
import android.app.Application
import android.content.Context
import androidx.lifecycle.ProcessLifecycleOwner
import app.belvera.BelveraConfig
import app.sentry.initSentry
import com.moengage.inapp.internal.d_2
import config.ConfigSyncer
import device.DeviceHelper
import lifecycle.ActivityObserver
import lifecycle.AppHandler
import lifecycle.ProcessObserver
import lifecycle.SessionTracker
import listeners.DeleteUserListener
import model.Attribute
import app.model.SdkInstance
import status.InstallStatus
import task.Task
import user.UserHandler
import utils.currentMillis
import utils.executeOnMainThread
import utils.isMainThread

internal class CoreController(private val sdkInstance: SdkInstance) {
    /**
     * Stays null until registerActivityLifecycle runs; that null check is what keeps the callbacks
     * from being registered twice.
     */
    private var activityObserver: ActivityObserver? = null

    private val tag = TAG

    private val userHandler = UserHandler(sdkInstance)

    private val authHandler = AuthHandler(sdkInstance)

    /**
     * Built on the first getDeviceHelper call; Kotlin's default lazy is synchronized, so
     * concurrent first calls still share one DeviceHelper.
     */
    private val deviceHelperLazy: Lazy<DeviceHelper> = lazy { DeviceHelper(sdkInstance) }

    private val appHandler = AppHandler(sdkInstance)

    /**
     * Assigned before it is added to the process lifecycle, which may happen later on the main
     * thread, so a non-null value does not yet mean it is observing.
     */
    private var processObserver: ProcessObserver? = null
    private val sessionTracker = SessionTracker(sdkInstance)
    /**
     * Guards only syncConfig; observer registration uses other monitors.
     */
    private val lock = Any()

    /**
     * Does nothing while processObserver is null; the lifecycle must be touched on the main
     * thread, which is why registerProcessLifecycleObserver posts here when called off it.
     */
    private fun addProcessObserver() {
        try {
            processObserver?.also {
                ProcessLifecycleOwner.get().lifecycle.addObserver(it)
            }
        } catch (t: Throwable) {
            sdkInstance.logger.log(1, t) { "$tag addObserver() : " }
        }
    }

    /**
     * The in-app handler is looked up inside the task, so both the lookup and the deletion run on
     * the task handler; a failure to queue is logged, not thrown.
     */
    fun deleteUser(context: Context, listener: DeleteUserListener) {
        try {
            sdkInstance.getTaskHandler().execute(Task("TAG_DELETE_USER", isAsyncTask = true, {
                CoreInstanceManager.getInAppHandler(sdkInstance)
                    .deleteUser(context.applicationContext, listener)
            }))
        } catch (t: Throwable) {
            sdkInstance.logger.log(1, t) { "$tag deleteUser() : " }
        }
    }

    fun getUserHandler(): UserHandler {
        return userHandler
    }

    fun getDeviceHelper(): DeviceHelper {
        return deviceHelperLazy.value
    }

    fun getAuthHandler(): AuthHandler = authHandler

    /**
     * Runs synchronously on the caller's thread, as do setAlias, setUniqueId, setUserAttribute and
     * trackEvent.
     */
    fun identifyUser(context: Context, identifiers: Map<String, String>) {
        try {
            userHandler.identifyUser(context, identifiers)
        } catch (t: Throwable) {
            sdkInstance.logger.log(1, t) { "$tag identifyUser() : " }
        }
    }

    fun logoutUser(context: Context, isForced: Boolean) {
        try {
            sdkInstance.getTaskHandler().execute(Task("LOGOUT_USER", isAsyncTask = false, {
                authHandler.logoutUser(context, isForced)
            }))
        } catch (t: Throwable) {
            sdkInstance.logger.log(1, t) { "$tag logoutUser() : " }
        }
    }

    /**
     * Unlike most entry points here, notifyAppClose and notifyAppOpen have no try/catch, so an
     * exception raised while queuing reaches the caller.
     */
    fun notifyAppClose(context: Context) {
        sdkInstance.getTaskHandler().execute(Task("APP_CLOSE", isAsyncTask = false, { appHandler.onAppClose(context) }))
    }

    fun notifyAppOpen(context: Context) {
        sdkInstance.getTaskHandler().execute(Task("APP_OPEN", isAsyncTask = false, { appHandler.onAppOpen(context) }))
    }

    /**
     * Locks on this controller, so concurrent initialize calls on one instance register the
     * callbacks once.
     */
    private fun registerActivityLifecycle(application: Application) {
        synchronized(this) {
            sdkInstance.logger.log { "$tag registerActivityLifecycle() : " }
            if (this.activityObserver == null) {
                sdkInstance.logger.log { "$tag registerActivityLifecycle() : Registering observer." }
                val observer = ActivityObserver(sdkInstance, sessionTracker)
                this.activityObserver = observer
                application.registerActivityLifecycleCallbacks(observer)
                // The init is posted after the app's start: the activity already in front starts its session.
                d_2.a.L()?.let { observer.onActivityStarted(it) }
            } else {
                sdkInstance.logger.log { "$tag registerActivityLifecycle() : Observer registered" }
            }
        }
    }

    private fun registerProcessLifecycleObserver(context: Context) {
        // The check-then-set of processObserver runs under the class-wide monitor, shared by every
        // controller rather than this instance alone.
        synchronized(CoreController::class.java) {
            try {
                sdkInstance.logger.log { "$tag registerProcessLifecycleObserver() : " }
                if (processObserver != null) {
                    sdkInstance.logger.log {
                        "$tag registerProcessLifecycleObserver() : Observer already registered."
                    }
                    // Keeps the first observer; the context passed on a later call is ignored.
                    return
                }
                processObserver = ProcessObserver(context.applicationContext, sdkInstance)
                // The lifecycle observer has to be added on the main thread.
                if (isMainThread()) {
                    addProcessObserver()
                } else {
                    sdkInstance.logger.log {
                        "$tag registerProcessLifecycleObserver() : Moving to main thread to register."
                    }
                    executeOnMainThread {
                        addProcessObserver()
                    }
                }
            } catch (t: Throwable) {
                sdkInstance.logger.log(1, t) { "$tag registerProcessLifecycleObserver() : " }
            }
        }
    }

    fun initialize(application: Application) {
        // Calling initialize again skips both observer registrations but queues APPLY_CONFIG again
        // and repeats initSentry and the geofence lookup.
        registerActivityLifecycle(application)
        // Queued before the app open that the process observer brings, on the same serial thread.
        sdkInstance.getTaskHandler().execute(Task("APPLY_CONFIG", isAsyncTask = false, {
            ConfigSyncer().applyStoredConfig(application, sdkInstance)
        }))
        registerProcessLifecycleObserver(application.applicationContext)
        application.initSentry(BelveraConfig())
        // The returned manager is not kept here.
        CoreInstanceManager.getGeofenceManager(application, sdkInstance)
    }

    fun setAlias(context: Context, attribute: Attribute) {
        try {
            userHandler.setAlias(context, attribute)
        } catch (t: Throwable) {
            sdkInstance.logger.log(1, t) { "$tag setAlias() : " }
        }
    }

    fun setUniqueId(context: Context, attribute: Attribute) {
        try {
            userHandler.setUniqueId(context, attribute)
        } catch (t: Throwable) {
            sdkInstance.logger.log(1, t) { "$tag setUniqueId() : " }
        }
    }

    fun setUserAttribute(context: Context, attribute: Attribute) {
        try {
            userHandler.setUserAttribute(context, attribute)
        } catch (t: Throwable) {
            sdkInstance.logger.log(1, t) { "$tag setUserAttribute() : " }
        }
    }

    /**
     * The default delay is 60 * 60 * 1000 = 3,600,000 ms; with a stored last sync time of 1,000 a
     * sync is submitted only once currentMillis() exceeds 3,601,000.
     */
    fun syncConfig(context: Context, delayInMillis: Long = (60 * 60 * 1000)) {
        // Keeps threads from interleaving between reading the last sync time and submitting the
        // task.
        synchronized(lock) {
            try {
                sdkInstance.logger.log { "$tag syncConfig() : " }
                val lastRequestTime = CoreInstanceManager.getRepository(context, sdkInstance)
                    .getLastConfigSyncTime() + delayInMillis
                // Strict comparison: at exactly last sync time plus delay nothing is submitted.
                if (lastRequestTime < currentMillis()) {
                    sdkInstance.getTaskHandler().submit(
                        Task(
                            "SYNC_CONFIG",
                            isAsyncTask = true,
                            { ConfigSyncer().syncConfig(context, sdkInstance) }
                        )
                    )
                }
            } catch (t: Throwable) {
                sdkInstance.logger.log(1, t) { "$tag syncConfig() : " }
            }
        }
    }

    fun trackAppStatus(context: Context, status: InstallStatus) {
        try {
            sdkInstance.getTaskHandler().execute(
                Task("INSTALL_UPDATE_TASK", isAsyncTask = true, {
                    userHandler.trackAppStatus(context, status)
                })
            )
        } catch (t: Throwable) {
            sdkInstance.logger.log(1, t) { "$tag trackAppStatus() : " }
        }
    }

    fun trackEvent(context: Context, eventName: String, properties: EventProperties) {
        try {
            userHandler.trackEvent(context, eventName, properties)
        } catch (t: Throwable) {
            sdkInstance.logger.log(1, t) { "$tag trackEvent() : " }
        }
    }

    companion object {
        private const val TAG = "Core_CoreController"
    }
}
