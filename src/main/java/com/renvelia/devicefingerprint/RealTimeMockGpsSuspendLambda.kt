package com.renvelia.devicefingerprint

import com.renvelia.devicefingerprint.datacollectors.isMockLocation
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

/**
 * Suspend lambda theo dõi mock GPS thời gian thực. Khởi động việc lấy vị trí qua
 * `continuousHandler`, rồi mỗi [intervalMs] kiểm tra vị trí mới nhất (nếu có) có
 * phải mock location không và emit kết quả lên `mockGpsFlow`. Khi
 * [DataMonitoring.isContinuousMode] là false thì gọi `cancelNetworkJob`.
 */
suspend fun DataMonitoring.runRealTimeMockGps(intervalMs: Long) = coroutineScope {
    // Location updates start once, before polling begins, with the inverse of continuous mode as
    // read at that moment.
    continuousHandler.startLocationUpdates(!isContinuousMode())
    while (isActive) {
        // Without a known location nothing is emitted for that tick, but the cancel check and
        // delay still run.
        continuousHandler.getLastKnownLocation3()?.let { location ->
            mockGpsFlow.emit(location.isMockLocation())
        }
        if (!isContinuousMode()) {
            cancelNetworkJob()
            break
        }
        delay(intervalMs)
    }
}
