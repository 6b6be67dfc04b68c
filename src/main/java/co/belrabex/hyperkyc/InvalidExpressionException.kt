/*
 * Throwable whose message gives an invalid expression and its failing position.
 */
package co.belrabex.hyperkyc

open class InvalidExpressionException(expr: String, i: Int) : Throwable("Invalid expression at $i in $expr")
