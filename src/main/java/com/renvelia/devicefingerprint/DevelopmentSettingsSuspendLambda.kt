package com.renvelia.devicefingerprint

import io.michaelrocks.paranoid.`Deobfuscator$devicefingerprint$Release`
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

/**
 * Suspend lambda theo dõi trạng thái tuỳ chọn nhà phát triển. Mỗi [intervalMs]
 * so sánh giá trị đọc từ `adbCollector` với giá trị mong đợi và emit kết quả lên
 * `developmentSettingsFlow`. Khi [DataMonitoring.isContinuousMode] là false thì gọi
 * `cancelBootloaderJob`.
 */
suspend fun DataMonitoring.runDevelopmentSettingsMonitor(intervalMs: Long) = coroutineScope {
    while (isActive) {
        // Emits true only when the collected value equals the getString result; any other result
        // gives false.
        val status = adbCollector.developmentSettingsValue() == `Deobfuscator$devicefingerprint$Release`.getString(-6847524836587840270L)
        developmentSettingsFlow.emit(status)
        // The cancel call follows the emit, so at least one status always reaches developmentSettingsFlow.
        if (!isContinuousMode()) {
            cancelBootloaderJob()
            break
        }
        delay(intervalMs)
    }
}
