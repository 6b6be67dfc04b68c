/*
 * Declares a callback interface with one invoke method taking no arguments.
 */
package co.belrabex.hyperkyc

interface NoArgAction {
    fun invoke()
}
