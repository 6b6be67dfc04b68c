package co.belrabex.hyperkyc

import androidx.lifecycle.lifecycleScope
import app.logging.Logger
import co.belrabex.hyperkyc.ui.HKMainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** Debug and error lines of the activity's module flows. */
internal object FlowLogger {
    fun debug(message: () -> String) = Logger.getInstance().log(Logger.LogLevel.DEBUG, "HKMainActivity - ${message()}")
    fun error(message: () -> String) = Logger.getInstance().log(Logger.LogLevel.ERROR, "HKMainActivity - ${message()}")
}

internal val HKMainActivity.logger: FlowLogger get() = FlowLogger

internal fun HKMainActivity.launchOnMain(block: suspend CoroutineScope.() -> Unit) =
    lifecycleScope.launch(Dispatchers.Main, block = block)

/** [text], or null when it is blank. */
internal fun nullIfBlank(text: String?): String? = text?.takeIf { it.isNotBlank() }
