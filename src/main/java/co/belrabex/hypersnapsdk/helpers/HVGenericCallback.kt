package co.belrabex.hypersnapsdk.helpers

/** A one-value callback. */
fun interface HVGenericCallback<T> {
    fun accept(value: T)
}
