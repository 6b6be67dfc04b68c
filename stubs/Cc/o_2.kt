// Stand-in for MoEngage's default-instance initialiser (MoEngage isn't served).
package Cc

import android.content.Context
import app.core.CoreInstanceManager
import app.core.SdkInstanceRegistry
import app.model.InitConfig
import app.model.InstanceMeta
import app.model.NotificationMeta
import app.model.PushInitConfig
import app.model.SdkInstance
import com.moengage.core.MoEngage

/**
 * Initialises the default SDK instance from the app's builder: creates the instance for its app id
 * and data centre (or takes the one already made for that app id) and starts the project's core for it.
 */
object o_2 {
  @Volatile
  var defaultInstance: MoEngage? = null
    private set

  @JvmStatic
  fun d(context: Context, builder: MoEngage.a_2) {
    defaultInstance = builder.a()
    // A second init for the same app id keeps the instance the core already runs for it.
    val sdkInstance = SdkInstanceRegistry.getInstance(builder.appId)
      ?: SdkInstance(InstanceMeta(builder.appId, builder.dataCenter.name), initConfig = InitConfig(PushInitConfig(
        builder.notificationConfig?.let { NotificationMeta(it.smallIcon, it.largeIcon) } ?: NotificationMeta(0, 0))))
    SdkInstanceRegistry.addInstance(sdkInstance, isDefault = true)
    CoreInstanceManager.getController(sdkInstance).initialize(builder.application)
  }
}
