package notification

import androidx.core.app.NotificationCompat
import models.Accessibility

/** The push payload's settings: the close button's spoken text. */
class PayloadSettings(private val closeButtonAccessibility: Accessibility?) {
    fun closeButtonAccessibility() = closeButtonAccessibility
}

/** A received push: its campaign, whether it stays until dismissed, and its settings. */
class NotificationPayload(val campaignId: String, val isPersistent: Boolean, private val settings: PayloadSettings) {
    fun settings() = settings
}

/** A notification being built: its payload, builder and id. */
class MetaData(private val payload: NotificationPayload, private val notificationBuilder: NotificationCompat.Builder, val notificationId: Int) {
    fun payload() = payload
    fun notificationBuilder() = notificationBuilder
}
