/*
 * Turns button clicks into channel values by sending the same button instance on every click.
 */
package co.belrabex.hyperkyc

import android.view.View
import android.widget.Button
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose

@OptIn(ExperimentalCoroutinesApi::class)
suspend fun ProducerScope<Button>.buttonClickFlowCollector(button: Button) {

    button.setOnClickListener {
        this.trySend(button)
    }

    // Removing the listener on close stops further sends to the finished channel.
    awaitClose {
        button.setOnClickListener(null)
    }

}
