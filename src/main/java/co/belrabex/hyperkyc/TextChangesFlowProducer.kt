/*
 * Turns an EditText's text-change callbacks into values sent through a producer channel. The
 * watcher stays registered until the channel closes.
 */
package co.belrabex.hyperkyc

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose

internal suspend fun ProducerScope<CharSequence?>.textChangesFlowProducer(editText : EditText) {
    val listener = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {

        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            // trySend never suspends, so it does not block the UI callback; it fails without
            // sending if the channel is full or closed.
            trySend(s)
        }

    }
    editText.addTextChangedListener(listener)
    // Suspends until the producer closes, then unregisters the watcher.
    awaitClose {
        editText.removeTextChangedListener(listener)
    }
}
