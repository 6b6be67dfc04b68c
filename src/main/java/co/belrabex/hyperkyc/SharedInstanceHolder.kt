/*
 * Declares an empty internal singleton object, visible only within this module.
 */
package co.belrabex.hyperkyc

internal object SharedInstanceHolder
