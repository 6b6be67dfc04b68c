/*
 * Decides when in-app meta must be fetched from the server and runs that fetch, with every sync
 * step running under one lock per manager. syncMeta is the entry point. An IMMEDIATE call that
 * carries user state compares that state's uid and identities with the last ones seen and syncs
 * only on a change, queueing the request if a sync is flagged as in progress. Any other call syncs
 * only when isServerSyncRequired finds the data stale, using identities read from CoreRepository.
 * performMetaSync calls the InAppHandler, records the outcome in metaSyncDone and
 * metaSyncSucceeded, and fires a callback; it then drains queued requests through
 * triggerPendingSync, which re-enters syncMeta.
 */
package app.inapp.sync

import android.content.Context
import app.core.CoreRepository
import app.exception.AccountDisabledException
import app.exception.ApiFailureException
import app.identity.IdentifiersFactory
import app.inapp.handler.SdkEventTracker
import app.inapp.model.EventPayload
import app.inapp.model.TestInAppMeta
import app.model.SdkInstance
import app.payload.PayloadConverter
import app.sync.SyncType
import app.user.UserStateData
import app.utils.BitmapUtils
import kotlinx.serialization.json.JsonObject
import utils.TimeUtils

internal class MetaSyncManager(private val sdkInstance: SdkInstance) {
    private val logTag = "InApp_9.2.0_MetaSyncManager"

    /**
     * Guards syncMeta and resetMetaSyncStatus. JVM monitors are reentrant, so the nested syncMeta
     * call made from triggerPendingSync takes this lock again on the same thread without blocking.
     */
    private val lock = Any()
    /**
     * Set once any sync attempt finishes, whether it passed or failed. Together with
     * metaSyncSucceeded it yields three states: not done, succeeded and failed, as read by
     * hasSyncSucceeded and hasSyncFailed.
     */
    private var metaSyncDone = false
    private var metaSyncSucceeded = false
    /**
     * Holds the test meta used by the last successful sync. isServerSyncRequired forces a new sync
     * when the handler's current test meta no longer equals it.
     */
    private var lastTestInAppMeta: TestInAppMeta? = null
    /**
     * Holds the uid and identities the last sync was based on, which hasUserChanged compares
     * incoming state against. The identities start as an empty map, but resetMetaSyncStatus sets
     * them to null.
     */
    private var userUid: String? = null
    private var userIdentities: Map<String, String>? = emptyMap()
    private var syncInProgress = false
    /**
     * Holds IMMEDIATE requests that arrived while syncInProgress was set; triggerPendingSync
     * serves them first in, first out.
     */
    private val pendingImmediateSyncs = mutableListOf<UserStateData>()

    /**
     * Reports a change when either the uid string or the identities map differs, and Map equality
     * compares entries. Example: previous uid u1 with {email=a} and a new state with uid u1 and
     * {email=b} gives true. A null userState yields null for both values, so it counts as
     * unchanged only when both previous values are null.
     */
    fun hasUserChanged(
        previousUid: String?,
        previousIdentities: Map<String, String>?,
        userState: UserStateData?
    ): Boolean {
        val currentIdentities = userState?.attributes
            ?.getMap("identities")
        val uid = userState?.attributes
            ?.getString("uid")
        return uid != previousUid ||
            currentIdentities != previousIdentities
    }

    fun syncMeta(
        context: Context,
        syncType: SyncType,
        userStateData: UserStateData?,
        onMetaSyncSuccess: (Context) -> Unit,
        onMetaSyncFailed: (Context) -> Unit
    ) {
        synchronized(lock) {
            sdkInstance.logger.log { "$logTag syncMeta() : $userStateData, syncType: $syncType" }

            // Only an IMMEDIATE request that carries user state goes through the change check.
            // Every other sync type, or a missing state, falls through to the staleness check in
            // the else branch.
            if (syncType == SyncType.IMMEDIATE && null != userStateData) {
                if (syncInProgress) {
                    sdkInstance.logger.log(4) { "$logTag syncMeta(): Sync already in progress, adding to pendingImmediateSyncs" }
                    pendingImmediateSyncs.add(userStateData)
                    sdkInstance.logger.log(4) { "$logTag syncMeta(): pendingImmediateSyncs: ${pendingImmediateSyncs.size}" }
                    return
                }

                // Check if user uid or identities have changed
                if (!hasUserChanged(userUid, userIdentities, userStateData)) {
                    sdkInstance.logger.log(4) { "$logTag syncMeta(): user identifiers are unchanged, cancelling sync with $syncType" }

                    triggerPendingSync(context, syncType, onMetaSyncSuccess, onMetaSyncFailed)
                    return
                }

                // Create identifiers from userStateData
                userUid = userStateData.attributes?.getString("uid")
                userIdentities = userStateData.attributes?.getMap("identities")
                val identifiers =
                    IdentifiersFactory.buildIdentifiersFromState(
                        userState = userStateData
                    )
                performMetaSync(
                    context,
                    identifiers,
                    onMetaSyncSuccess,
                    onMetaSyncFailed
                )
            } else {
                sdkInstance.logger.log { "$logTag syncMeta() : will try syncing meta" }
                val inAppHandler = SdkInstanceRegistry.getInAppHandler(context, sdkInstance)

                val testInAppMeta = inAppHandler.getTestInAppMeta()

                // Syncs when the last sync did not succeed, when the interval has run out, or when
                // the test meta differs from the one last synced. If none of these holds, the call
                // ends without touching the queue or any callback.
                if (
                    isServerSyncRequired(
                        inAppHandler.getLastSyncTime(),
                        TimeUtils.currentTimeMillis(),
                        inAppHandler.getApiSyncInterval(),
                        hasSyncSucceeded(),
                        testInAppMeta
                    )
                ) {
                    fetchUserIdentitiesAndSyncMeta(
                        context,
                        onMetaSyncSuccess,
                        onMetaSyncFailed
                    )
                }
            }
        }
    }

    private fun fetchUserIdentitiesAndSyncMeta(
        context: Context,
        onMetaSyncSuccess: (Context) -> Unit,
        onMetaSyncFailed: (Context) -> Unit
    ) {
        sdkInstance.logger.log(4) { "$logTag fetchUserIdentitiesAndSyncMeta():" }
        // Here identities come from the stored user rather than from a state object. They are
        // cached in userUid and userIdentities so that a later IMMEDIATE call compares against
        // them.
        userIdentities = CoreRepository.getUserIdentities(context, sdkInstance)
        userUid = CoreRepository.getUserUid(context, sdkInstance)
        sdkInstance.logger.log(4) { "$logTag fetchUserIdentitiesAndSyncMeta(): user identity: $userIdentities, uid: $userUid" }

        val identifiers =
            IdentifiersFactory.buildIdentifiers(
                userId = userUid,
                uniqueId = userIdentities,
                userAttributes = null
            )

        performMetaSync(
            context,
            identifiers,
            onMetaSyncSuccess,
            onMetaSyncFailed
        )
    }

    private fun performMetaSync(
        context: Context,
        identifiers: JsonObject,
        onMetaSyncSuccess: (Context) -> Unit,
        onMetaSyncFailed: (Context) -> Unit
    ) {
        try {
            sdkInstance.logger.log { "$logTag syncMeta() :  identifiers: $identifiers " }
            // Set before the network call and cleared by finishSync on both outcomes, before
            // either callback runs.
            syncInProgress = true

            val sdkRegistry = SdkInstanceRegistry
            val inAppHandler = sdkRegistry.getInAppHandler(context, sdkInstance)
            val testInAppMeta = inAppHandler.getTestInAppMeta()
            inAppHandler.syncMeta(
                packageName = BitmapUtils.getPackageName(context),
                appVersion = BitmapUtils.getApplicationVersionName(context),
                pushTokens = PayloadConverter.toJsonValueSafe(
                    CoreRepository.getPushTokenData(
                        context,
                        sdkInstance
                    )
                ),
                syncContent = identifiers,
                testInAppMeta = testInAppMeta
            )
            // These steps run only when the handler's syncMeta returns without throwing. A throw
            // at any point skips the rest and lands in the catch.
            inAppHandler.completeSync()
            inAppHandler.saveSyncState()
            sdkRegistry.getInAppController(context, sdkInstance).onMetaSynced()
            metaSyncSucceeded = true
            // finishSync runs before the callback, so the success callback already sees
            // hasSyncSucceeded return true. lastTestInAppMeta is updated only on this success
            // path.
            finishSync()
            lastTestInAppMeta = testInAppMeta
            onMetaSyncSuccess(context)
        } catch (throwable: Throwable) {
            when (throwable) {
                is ApiFailureException -> {
                    // Api Failed
                    sdkInstance.logger.log(1, throwable) { "$logTag syncMeta() : Meta Sync API Failed" }
                    // Only API failures are reported as a tracked event; a disabled account and
                    // other errors are only logged.
                    SdkEventTracker.trackEvent(
                        sdkInstance,
                        EventPayload(
                            reportType = "TEST_INAPP_META_SYNC_FAIL",
                            metaData = sdkInstance.getSdkMeta()
                        )
                    )
                }

                is AccountDisabledException -> {
                    // Account is Disabled
                    sdkInstance.logger.log(1) { "$logTag syncMeta() : Account or SDK Disabled." }
                }

                else -> {
                    sdkInstance.logger.log(1, throwable) { "$logTag syncMeta() : " }
                }
            }

            // Every failure type ends the same way: the attempt is marked done but not succeeded,
            // so hasSyncFailed returns true and the next staleness check forces a sync.
            metaSyncSucceeded = false
            finishSync()
            onMetaSyncFailed(context)
        } finally {
            // Runs on both paths after the callback, so queued IMMEDIATE requests are served in
            // order. Each one may end in another performMetaSync, whose own finally takes the next
            // request from the queue.
            triggerPendingSync(context, SyncType.IMMEDIATE, onMetaSyncSuccess, onMetaSyncFailed)
        }
    }

    private fun finishSync() {
        metaSyncDone = true
        syncInProgress = false
    }

    /**
     * Takes the oldest queued state and hands it to syncMeta with the given sync type. With an
     * empty queue, it only clears the in-progress flag and marks the sync done. Errors are logged
     * and not rethrown, so a failing queued sync does not reach the caller.
     */
    private fun triggerPendingSync(
        context: Context,
        syncType: SyncType,
        onMetaSyncSuccess: (Context) -> Unit,
        onMetaSyncFailed: (Context) -> Unit
    ) {
        try {
            sdkInstance.logger.log { "$logTag triggerPendingSync(): pendingImmediateSyncs: ${pendingImmediateSyncs.size}" }
            if (pendingImmediateSyncs.isNotEmpty()) {
                val nextUserState = pendingImmediateSyncs.removeAt(0)
                syncMeta(
                    context,
                    syncType,
                    nextUserState,
                    onMetaSyncSuccess,
                    onMetaSyncFailed
                )
            } else {
                syncInProgress = false
                metaSyncDone = true
            }
        } catch (throwable: Throwable) {
            sdkInstance.logger.log(1, throwable) { "$logTag triggerPendingSync(): " }
        }
    }

    /**
     * Clearing the stored uid and identities makes the next IMMEDIATE request with any non-null
     * uid or identities count as a change. The queue and lastTestInAppMeta are kept.
     */
    fun resetMetaSyncStatus() {
        sdkInstance.logger.log { "$logTag resetMetaSyncStatus() : Reset InApp Meta sync status" }
        synchronized(lock) {
            metaSyncDone = false
            metaSyncSucceeded = false
            userUid = null
            userIdentities = null
        }
    }

    fun getMetaSyncDone(): Boolean {
        return metaSyncDone
    }

    /**
     * Returns false until a first attempt finishes; it does not say whether a sync is currently
     * running.
     */
    fun hasSyncSucceeded(): Boolean {
        return metaSyncDone && metaSyncSucceeded
    }

    fun hasSyncFailed(): Boolean {
        return metaSyncDone && !metaSyncSucceeded
    }

    /**
     * Example: lastSyncTime 1000 and interval 500 give 1500. At a current time of 1600 a sync is
     * required; at exactly 1500 it is not, because the comparison is strict. Both earlier
     * conditions are evaluated before testInAppMeta is compared, using equals, with the meta
     * stored on the last success.
     */
    fun isServerSyncRequired(
        lastSyncTime: Long,
        currentTimeInMillis: Long,
        apiSyncInterval: Long,
        isMetaSyncSuccessful: Boolean,
        testInAppMeta: TestInAppMeta?
    ): Boolean {
        sdkInstance.logger.log(4) { "$logTag isServerSyncRequired(): " }
        return !isMetaSyncSuccessful ||
            (lastSyncTime + apiSyncInterval) < currentTimeInMillis ||
            lastTestInAppMeta != testInAppMeta
    }
}
