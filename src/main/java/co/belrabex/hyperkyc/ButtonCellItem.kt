package co.belrabex.hyperkyc

/**
 * A token of a workflow condition expression, such as a [BinaryBooleanOperator].
 */
interface ButtonCellItem
