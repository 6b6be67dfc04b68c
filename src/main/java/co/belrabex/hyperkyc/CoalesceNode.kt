/*
 * Combines two text providers by applying the given operator to both of their current texts on
 * every read.
 */
package co.belrabex.hyperkyc

data class CoalesceNode(
    val leftNode: TextProvider,
    val operator: (String, String) -> String,
    val rightNode: TextProvider
) : TextProvider {
    override fun getText(): String = operator(leftNode.getText(), rightNode.getText())

    override fun toString(): String = "[$leftNode] ?? [$rightNode]"
}
