/*
 * Caches one component of each kind per SDK instance, keyed by instanceInfo.instanceId, so
 * repeated lookups for the same instance share one object. Each getter first reads its map without
 * locking. On a miss it enters a lock, checks again, and only then builds and stores the
 * component, so concurrent first calls for one id build it once. Most maps have a dedicated lock
 * object, while the rich push and geofence maps are locked on themselves. No entry is removed by
 * this code, and getRepository builds a new store on every call instead of caching one.
 */
package app.core

import android.content.Context
import java.util.concurrent.ConcurrentHashMap
import app.storage.LocalRepository
import data.EventTracker
import data.StorageProvider
import device.DeviceHandler
import handler.AnalyticsHandler
import handler.PushHandler
import app.model.SdkInstance
import app.geofence.GeofenceManager
import payload.MapPayloadHandler
import persistence.StorageHandler
import network.ApiManager
import remote.RemoteRepository
import richpush.RichPushHandler
import store.UserStorage
import user.UserController
import utils.getAppContext
import utils.getAuthorizationHandler

/**
 * Keeps one instance of each component per SDK instance, keyed by the instance id.
 */
internal object CoreInstanceManager {
  /**
   * Each map from here down to the in-app map has its own lock, so building a component of one
   * kind does not wait on a build of another kind for any instance.
   */
  private val baseControllers = ConcurrentHashMap<String, CoreController>()
  private val baseLock = Any()

  private val deviceHandlers = ConcurrentHashMap<String, DeviceHandler>()
  private val deviceLock = Any()

  private val eventTrackers = ConcurrentHashMap<String, EventTracker>()
  private val eventLock = Any()

  private val pushHandlers = ConcurrentHashMap<String, PushHandler>()
  private val pushLock = Any()

  private val analyticsHandlers = ConcurrentHashMap<String, AnalyticsHandler>()
  private val analyticsLock = Any()

  private val userControllers = ConcurrentHashMap<String, UserController>()
  private val userLock = Any()

  private val storageHandlers = ConcurrentHashMap<String, StorageHandler>()
  private val storageLock = Any()

  private val logHandlers = ConcurrentHashMap<String, MapPayloadHandler>()
  private val logLock = Any()

  private val networkHandlers = ConcurrentHashMap<String, NetworkHandler>()
  private val networkLock = Any()

  private val inAppHandlers = ConcurrentHashMap<String, UserStorage>()
  private val inAppLock = Any()

  /**
   * These two maps have no separate lock object; their getters synchronize on the map instance
   * itself.
   */
  private var richPushHandlers = ConcurrentHashMap<String, RichPushHandler>()
  private var geofenceHandlers = ConcurrentHashMap<String, GeofenceManager>()

  fun getInAppHandler(sdkInstance: SdkInstance): UserStorage {
    // The read before synchronized is the fast path. The second read inside the lock catches a
    // component that another thread stored between the first miss and this thread taking the lock.
    // Without it, both threads would build one and the later put would replace the earlier.
    return inAppHandlers[sdkInstance.instanceInfo.instanceId] ?: synchronized(inAppLock) {
      return inAppHandlers[sdkInstance.instanceInfo.instanceId] ?: UserStorage(sdkInstance)
          .also { inAppHandlers[sdkInstance.instanceInfo.instanceId] = it }
    }
  }

  /**
   * initialise runs only on the first lookup for each id, inside the lock. The same
   * GeofenceManager reference is then stored under every id that asks for it, so a second id
   * initialises it again rather than skipping.
   */
  fun getGeofenceManager(context: Context, sdkInstance: SdkInstance): GeofenceManager =
    geofenceHandlers[sdkInstance.instanceInfo.instanceId] ?: synchronized(geofenceHandlers) {
      // One geofence module serves all instances; it is initialised once for each instance.
      geofenceHandlers[sdkInstance.instanceInfo.instanceId] ?: GeofenceManager
          .also { it.initialise(context, sdkInstance); geofenceHandlers[sdkInstance.instanceInfo.instanceId] = it }
    }

  /**
   * Receives the context exactly as passed, whereas the storage, log and network getters first
   * convert it with getAppContext.
   */
  fun getRichPushHandler(context: Context, sdkInstance: SdkInstance): RichPushHandler {
    return richPushHandlers[sdkInstance.instanceInfo.instanceId] ?: synchronized(richPushHandlers) {
      return richPushHandlers[sdkInstance.instanceInfo.instanceId] ?: RichPushHandler(
        context, sdkInstance
      ).also { richPushHandlers[sdkInstance.instanceInfo.instanceId] = it }
    }
  }

  fun getDeviceHandler(context: Context, sdkInstance: SdkInstance): DeviceHandler {
    return deviceHandlers[sdkInstance.instanceInfo.instanceId] ?: synchronized(deviceLock) {
      return deviceHandlers[sdkInstance.instanceInfo.instanceId] ?: DeviceHandler(context, sdkInstance)
          .also { deviceHandlers[sdkInstance.instanceInfo.instanceId] = it }
    }
  }

  /**
   * The cached controller is bound to the SdkInstance passed on the first call for this id. Later
   * calls with another SdkInstance object carrying the same id get that first controller.
   */
  fun getController(sdkInstance: SdkInstance): CoreController {
    return baseControllers[sdkInstance.instanceInfo.instanceId] ?: synchronized(baseLock) {
      return baseControllers[sdkInstance.instanceInfo.instanceId] ?: CoreController(sdkInstance)
          .also { baseControllers[sdkInstance.instanceInfo.instanceId] = it }
    }
  }

  fun getPushHandler(context: Context, sdkInstance: SdkInstance): PushHandler {
    // Resolved before the map lookup, so this conversion runs even when the handler is already
    // cached.
    val appContext = context.getAppContext()
    return pushHandlers[sdkInstance.instanceInfo.instanceId] ?: synchronized(pushLock) {
      // On a miss the handler gets a RemoteRepository over an ApiManager that uses the instance's
      // authorization handler, plus a LocalRepository over StorageProvider's data accessor.
      // Neither repository is stored in any map here; they live only inside this handler.
      return pushHandlers[sdkInstance.instanceInfo.instanceId] ?: PushHandler(
        RemoteRepository(
          ApiManager(
            sdkInstance,
            appContext.getAuthorizationHandler(sdkInstance)
          )
        ), LocalRepository(
          appContext,
          StorageProvider.getDataAccessor(appContext, sdkInstance), sdkInstance
        ), sdkInstance
      ).also { pushHandlers[sdkInstance.instanceInfo.instanceId] = it }
    }
  }

  fun getAnalyticsHandler(sdkInstance: SdkInstance): AnalyticsHandler {
    return analyticsHandlers[sdkInstance.instanceInfo.instanceId] ?: synchronized(analyticsLock) {
      // AnalyticsHandler is built without the instance, yet a separate one is still kept for each
      // id.
      return analyticsHandlers[sdkInstance.instanceInfo.instanceId] ?: AnalyticsHandler()
          .also { analyticsHandlers[sdkInstance.instanceInfo.instanceId] = it }
    }
  }

  fun getEventTracker(sdkInstance: SdkInstance): EventTracker {
    return eventTrackers[sdkInstance.instanceInfo.instanceId] ?: synchronized(eventLock) {
      // Like analytics, the tracker takes no constructor arguments but is still held once per id.
      return eventTrackers[sdkInstance.instanceInfo.instanceId] ?: EventTracker().also {
        eventTrackers[sdkInstance.instanceInfo.instanceId] = it
      }
    }
  }

  fun getUserController(sdkInstance: SdkInstance): UserController {
    return userControllers[sdkInstance.instanceInfo.instanceId] ?: synchronized(userLock) {
      return userControllers[sdkInstance.instanceInfo.instanceId] ?: UserController(sdkInstance)
          .also { userControllers[sdkInstance.instanceInfo.instanceId] = it }
    }
  }

  fun getStorageHandler(context: Context, sdkInstance: SdkInstance): StorageHandler {
    // Built with the application context, so the cached handler holds no reference to a
    // shorter-lived context passed by the caller.
    return storageHandlers[sdkInstance.instanceInfo.instanceId] ?: synchronized(storageLock) {
      return storageHandlers[sdkInstance.instanceInfo.instanceId] ?: StorageHandler(
        context.getAppContext(),
        sdkInstance
      ).also { storageHandlers[sdkInstance.instanceInfo.instanceId] = it }
    }
  }

  fun getLogHandler(context: Context, sdkInstance: SdkInstance): MapPayloadHandler {
    return logHandlers[sdkInstance.instanceInfo.instanceId] ?: synchronized(logLock) {
      return logHandlers[sdkInstance.instanceInfo.instanceId] ?: MapPayloadHandler(
        context.getAppContext(), sdkInstance
      ).also { logHandlers[sdkInstance.instanceInfo.instanceId] = it }
    }
  }

  fun getNetworkHandler(context: Context, sdkInstance: SdkInstance): NetworkHandler {
    return networkHandlers[sdkInstance.instanceInfo.instanceId] ?: synchronized(networkLock) {
      // Keyed only by id, so the context of later calls is ignored once a handler exists.
      return networkHandlers[sdkInstance.instanceInfo.instanceId] ?: NetworkHandler(context.getAppContext(), sdkInstance)
          .also { networkHandlers[sdkInstance.instanceInfo.instanceId] = it }
    }
  }

  /** The instance's local store, over the data accessor that StorageProvider keeps per instance. */
  fun getRepository(context: Context, sdkInstance: SdkInstance): LocalRepository = context.getAppContext().let {
    // A fresh LocalRepository is created on each call. Two calls therefore return different
    // objects, and only the accessor returned by StorageProvider may be shared between them.
    LocalRepository(it, StorageProvider.getDataAccessor(it, sdkInstance), sdkInstance)
  }
}
