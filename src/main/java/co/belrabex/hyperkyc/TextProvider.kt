/*
 * A single-method interface that supplies a string on demand and can be written as a lambda.
 */
package co.belrabex.hyperkyc

fun interface TextProvider {
	fun getText():String
}
