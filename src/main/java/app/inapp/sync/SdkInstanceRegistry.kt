/*
 * Keeps one lazily created handler object of each kind per SDK instance, keyed by the instance id.
 * Each getter first reads its concurrent map without locking and, on a miss, rechecks the map
 * inside a synchronized block before constructing the object and storing it. Once an entry exists,
 * every later call with the same id returns that same object, even if it passes a different
 * SdkInstance or Context. Only the handler built for the first call is ever stored. The meta sync
 * manager uses getInAppHandler and getInAppController so that repeated syncs share one handler
 * state.
 */
package app.inapp.sync

import android.content.Context
import app.core.CoreRepository
import app.inapp.handler.CampaignHandler
import app.inapp.handler.TestInAppHandler
import app.inapp.repository.CoreInstance
import app.inapp.repository.InAppHandler
import app.inapp.repository.local.LocalDataHandler
import app.model.SdkInstance
import app.utils.BitmapUtils
import com.moengage.inapp.internal.c_2
import java.util.concurrent.ConcurrentHashMap
import network.ApiManager
import network.RequestSender

object SdkInstanceRegistry {
    /**
     * Holds CoreInstance objects keyed by instance id. The map is also exposed directly through
     * coreInstanceMap.
     */
    private val coreInstances = ConcurrentHashMap<String, CoreInstance>()

    /**
     * Applies the double-checked pattern: the second lookup inside the lock stops two threads that
     * both missed from building two instances. The put after it stores the same object again when
     * another thread already created one.
     */
    fun getCoreInstance(sdkInstance: SdkInstance): CoreInstance {
        var instance = coreInstances[sdkInstance.instanceInfo.instanceId]
        if (instance == null) {
            synchronized(coreInstances) {
                instance = coreInstances[sdkInstance.instanceInfo.instanceId]
                if (instance == null) {
                    instance = CoreInstance(sdkInstance)
                }
                coreInstances[sdkInstance.instanceInfo.instanceId] = instance!!
            }
        }
        return instance!!
    }

    /**
     * Returns the live map rather than a copy, so callers see entries added later and can change
     * it.
     */
    val coreInstanceMap: ConcurrentHashMap<String, CoreInstance>
        get() = coreInstances

    private var sdkStorageHandlers: MutableMap<String, SdkStorageHandler> = ConcurrentHashMap()
    private val metaHandlers: MutableMap<String, c_2> = ConcurrentHashMap()
    private val inAppHandlers: MutableMap<String, InAppHandler> = ConcurrentHashMap()
    private val testInAppHandlers: MutableMap<String, TestInAppHandler> = ConcurrentHashMap()
    private val campaignHandlers: MutableMap<String, CampaignHandler> = ConcurrentHashMap()
    private val inAppControllers: MutableMap<String, InAppController> = ConcurrentHashMap()

    /**
     * Exposes the backing map through a read-only type, so it reflects entries added later.
     */
    fun getMetaHandlers(): Map<String, c_2> = metaHandlers

    fun getMetaHandler(sdkInstance: SdkInstance): c_2 {
        var metaHandler = metaHandlers[sdkInstance.instanceInfo.instanceId]
        if (metaHandler == null) {
            synchronized(metaHandlers) {
                metaHandler = metaHandlers[sdkInstance.instanceInfo.instanceId]
                if (metaHandler == null) {
                    metaHandler = c_2(sdkInstance = sdkInstance)
                }
                metaHandlers[sdkInstance.instanceInfo.instanceId] = metaHandler!!
            }
        }
        return metaHandler!!
    }

    fun getSdkStorageHandler(sdkInstance: SdkInstance): SdkStorageHandler {
        var rootStorageHandler = sdkStorageHandlers[sdkInstance.instanceInfo.instanceId]
        if (rootStorageHandler == null) {
            synchronized(sdkStorageHandlers) {
                rootStorageHandler = sdkStorageHandlers[sdkInstance.instanceInfo.instanceId]
                if (rootStorageHandler == null) {
                    rootStorageHandler = SdkStorageHandler(sdkInstance)
                }
                sdkStorageHandlers[sdkInstance.instanceInfo.instanceId] = rootStorageHandler!!
            }
        }
        return rootStorageHandler!!
    }

    fun getTestInAppHandler(sdkInstance: SdkInstance): TestInAppHandler {
        var testInAppHandler = testInAppHandlers[sdkInstance.instanceInfo.instanceId]
        if (testInAppHandler == null) {
            // This lock and the one in getCampaignHandler are both the registry's class object, so
            // creation of these two handler types is serialized together, while the other getters
            // lock their own maps.
            synchronized(this::class.java) {
                testInAppHandler = testInAppHandlers[sdkInstance.instanceInfo.instanceId]
                if (testInAppHandler == null) {
                    testInAppHandler = TestInAppHandler(sdkInstance)
                }
                testInAppHandlers[sdkInstance.instanceInfo.instanceId] = testInAppHandler!!
            }
        }
        return testInAppHandler as TestInAppHandler
    }

    /**
     * The handler is built with the context that BitmapUtils.getApplicationContext returns, not
     * the caller's context. Its local store and its request sender both come from CoreRepository
     * for the same instance. The context is used only when the handler is first created.
     */
    fun getInAppHandler(context: Context, sdkInstance: SdkInstance): InAppHandler {
        val applicationContext = BitmapUtils.getApplicationContext(context)

        var inAppHandler = inAppHandlers[sdkInstance.instanceInfo.instanceId]
        if (inAppHandler == null) {
            synchronized(inAppHandlers) {
                inAppHandler = inAppHandlers[sdkInstance.instanceInfo.instanceId]
                if (inAppHandler == null) {
                    val coreRepository = CoreRepository
                    inAppHandler = InAppHandler(
                        LocalDataHandler(
                            applicationContext,
                            coreRepository.getLocalRepository(
                                applicationContext,
                                sdkInstance
                            ),
                            sdkInstance
                        ),
                        RequestSender(
                            sdkInstance,
                            ApiManager(
                                sdkInstance,
                                coreRepository.getNetworkService(
                                    applicationContext,
                                    sdkInstance
                                )
                            )
                        ),
                        sdkInstance
                    )
                }
                inAppHandlers[sdkInstance.instanceInfo.instanceId] = inAppHandler!!
            }
        }
        return inAppHandler!!
    }

    fun getCampaignHandler(sdkInstance: SdkInstance): CampaignHandler {
        var campaignHandler = campaignHandlers[sdkInstance.instanceInfo.instanceId]
        if (campaignHandler == null) {
            synchronized(SdkInstanceRegistry::class.java) {
                campaignHandler = campaignHandlers[sdkInstance.instanceInfo.instanceId]
                if (campaignHandler == null) {
                    campaignHandler = CampaignHandler(sdkInstance)
                }
                campaignHandlers[sdkInstance.instanceInfo.instanceId] = campaignHandler!!
            }
        }
        return campaignHandler as CampaignHandler
    }

    /**
     * Unlike getInAppHandler, this passes the caller's context straight to the controller on first
     * creation. requireNotNull only turns the nullable local into a non-null result.
     */
    fun getInAppController(context: Context, sdkInstance: SdkInstance): InAppController {
        var controller: InAppController? = inAppControllers[sdkInstance.instanceInfo.instanceId]
        if (controller == null) {
            synchronized(inAppControllers) {
                controller = inAppControllers[sdkInstance.instanceInfo.instanceId]
                if (controller == null) {
                    controller = InAppController(context, sdkInstance)
                }
                inAppControllers[sdkInstance.instanceInfo.instanceId] = controller!!
            }
        }
        return requireNotNull(controller)
    }
}
