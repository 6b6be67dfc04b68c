/*
 * Declares the public SDK surface that BureauAPI implements: setup and module registration, data
 * submission, auto-click detection, behavioural capture, risk monitoring, and user, flow and
 * metadata setters.
 */
package com.renvelia.devicefingerprint

import android.app.Activity

import androidx.annotation.Keep

import com.renvelia.autoclickdetection.AutoClickDetectorCallback
import com.renvelia.base.ModuleSubmitter
import com.renvelia.base.models.BureauConfig
import com.renvelia.devicefingerprint.callback.BehaviourDataCallback
import com.renvelia.devicefingerprint.models.PayLoadCallback
import com.renvelia.devicefingerprint.models.SuspiciousSignalCallback
import com.renvelia.devicefingerprint.models.SuspiciousSignalCheckMode
import com.renvelia.devicefingerprint.tools.DataCallback

@Keep
interface IBureauApi {

    /**
     * BureauAPI narrows this return type to itself, so chained calls on BureauAPI keep the
     * concrete type.
     */
    fun init(config: BureauConfig): IBureauApi
    /**
     * The return type is the concrete BureauAPI object, so any implementation must return that
     * singleton.
     */
    fun addModule(module: ModuleSubmitter): BureauAPI
    fun isInitialized(): Boolean
    fun submit(callback: DataCallback)
    fun getPayloadDataAndSubmit(dataCallback: DataCallback, payLoadCallback: PayLoadCallback)
    fun registerDetectingAutoClick(activity: Activity, callback: AutoClickDetectorCallback)
    fun unregisterDetectingAutoClick()
    fun captureBehaviouralAnalytics(
        activity: Activity,
        userId: String,
        duration: Long,
        callback: BehaviourDataCallback
    )
    fun enableRiskMonitoring(
        suspiciousSignalCheckMode: SuspiciousSignalCheckMode,
        frequency: Long,
        suspiciousSignalCallback: SuspiciousSignalCallback,
        webHookUrl: String?,
        metaInfo: Map<String, String>?
    )
    fun disableRiskMonitoring()
    fun setUserId(userId: String)
    /**
     * The return type is non-null; BureauAPI returns a fixed fallback string when it has not been
     * initialized.
     */
    fun getUserId(): String
    fun setFlow(flow: String)
    fun setMetaInfo(metaInfo: Map<String, String>)
}
