/*
 * Accepts a File and does nothing, for callers needing a file consumer.
 */
package co.belrabex.hyperkyc

import java.io.File

object NoOpFileConsumer: (File) -> Unit {
    override fun invoke(file: File) {
    }
}
