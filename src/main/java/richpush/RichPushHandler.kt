package richpush

import android.content.Context
import app.model.SdkInstance

/** The instance's rich-push handler; the core only keeps one per instance. */
internal class RichPushHandler(private val context: Context, private val sdkInstance: SdkInstance)
