// Stand-in for MoEngage's push-base helpers (minified com.moengage.pushbase.internal; MoEngage isn't served).
package com.moengage.pushbase.internal

import app.model.SdkInstance
import notification.NotificationPayload

object n2_2 {
    /** Whether the notification stays until the user dismisses it, so it gets a close button. */
    @JvmStatic
    fun m0(payload: NotificationPayload, sdkInstance: SdkInstance): Boolean = payload.isPersistent
}
