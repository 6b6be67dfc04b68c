package com.renvelia.devicefingerprint

/**
 * Xử lý lỗi cho luồng mock-GPS thời gian thực: khi có lỗi thì [onErrorCrash]
 * gọi `cancelNetworkJob` trên [monitor].
 */
class RealTimeMockGpsErrorHandler(private val monitor: DataMonitoring) {
    /**
     * cause is never inspected; every failure leads to the same cancelNetworkJob call.
     */
    suspend fun onErrorCrash(cause: Throwable) {
        monitor.cancelNetworkJob()
    }
}
