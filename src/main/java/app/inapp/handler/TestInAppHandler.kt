package app.inapp.handler

import app.inapp.model.TestInAppEvent
import app.model.SdkInstance
import java.util.concurrent.CopyOnWriteArrayList

/** The in-app events of the instance, kept for the test in-app report. */
class TestInAppHandler(private val sdkInstance: SdkInstance) {
    val events: MutableList<TestInAppEvent> = CopyOnWriteArrayList()
}
