/*
 * Checks that a CoalesceNode reads both text providers afresh on every getText and so follows a
 * changing left side, and that SymbolExpression's message gives the position and the expression
 * without repeating the symbol.
 */
package co.belrabex.hyperkyc

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class ExpressionRulesTest {

  @Test
  fun coalesceReadsBothSidesAgainOnEveryRead() {
    var left = ""
    val and = BinaryBooleanOperator("&&", 2, true) { l, r -> (l == "true" && r == "true").toString() }
    val node = CoalesceNode(TextProvider { left }, { l, r -> l.ifEmpty { r } }, TextProvider { "fallback" })
    // The left side is empty, so the combiner falls back to the right: "" gives "fallback".
    assertEquals("fallback", node.getText())
    left = "true"
    // After left becomes "true", the same node now yields "true".
    assertEquals("true", node.getText())
    // "true" and "false" through the && action give "false".
    assertEquals("false", and.action(node.getText(), "false"))
  }

  @Test
  fun invalidSymbolReportsPositionAndExpressionOnly() {
    val e: InvalidExpressionException = SymbolExpression("*", 3, "a+*b")
    assertEquals("Invalid expression at 3 in a+*b", e.message)
    // The star appears only once in the message, inside the quoted expression.
    assertTrue(e.message!!.indexOf('*') == e.message!!.lastIndexOf('*'))
  }
}
