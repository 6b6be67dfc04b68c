/*
 * Accepts any list and does nothing, for callers needing a list consumer.
 */
package co.belrabex.hyperkyc

object NoOpListConsumer: (List<*>) -> Unit {
    override fun invoke(list: List<*>) {
    }
}
