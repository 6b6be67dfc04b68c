package payload

import android.content.Context
import app.model.SdkInstance

/** The instance's payload handler; the core only keeps one per instance. */
internal class MapPayloadHandler(private val context: Context, private val sdkInstance: SdkInstance)
