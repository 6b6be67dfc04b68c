/*
 * Describes a binary operator button with precedence, associativity and a string-combining action.
 */
package co.belrabex.hyperkyc

data class BinaryBooleanOperator(
    val label: String,
    val precedence: Int,
    val isLeftAssociative: Boolean,
    val action: (String, String) -> String
) : ButtonCellItem
