/*
 * Function object that forwards each item to the wrapped predicate unchanged.
 */
package co.belrabex.hyperkyc

class FilterPredicateWrapper(private val predicate: (Any) -> Boolean) : (Any) -> Boolean {
    override fun invoke(item: Any): Boolean {
        val invoke = predicate.invoke(item)
        return invoke
    }
}
