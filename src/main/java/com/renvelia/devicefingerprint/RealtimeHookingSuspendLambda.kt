package com.renvelia.devicefingerprint

import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

/**
 * Suspend lambda phát hiện hooking thời gian thực. Mỗi [intervalMs] lấy kết quả
 * kiểm tra hooking từ `signalStore` và emit lên `hookingFlow`. Khi
 * [DataMonitoring.isContinuousMode] là false thì gọi `cancelCloningJob`.
 */
suspend fun DataMonitoring.runRealtimeHookingDetection(intervalMs: Long) = coroutineScope {
    while (isActive) {
        // The hooking result is sent on hookingFlow, and isHookingDetected is always called
        // with false.
        hookingFlow.emit(signalStore.isHookingDetected(false))
        if (!isContinuousMode()) {
            cancelCloningJob()
            break
        }
        delay(intervalMs)
    }
}
