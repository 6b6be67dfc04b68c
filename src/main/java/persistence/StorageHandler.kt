package persistence

import android.content.Context
import app.model.SdkInstance

/** The instance's storage handler; the core only keeps one per instance. */
internal class StorageHandler(private val context: Context, private val sdkInstance: SdkInstance)
