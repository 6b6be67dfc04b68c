/*
 * Invalid-expression error built from the expression text and its position.
 */
package co.belrabex.hyperkyc

class SymbolExpression(symbol: String, position: Int, expr: String) :
    InvalidExpressionException(expr, position)
