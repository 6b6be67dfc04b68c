package app.core

import android.content.Context
import app.model.SdkInstance

/** The instance's network handler; the core only keeps one per instance. */
internal class NetworkHandler(private val context: Context, private val sdkInstance: SdkInstance)
