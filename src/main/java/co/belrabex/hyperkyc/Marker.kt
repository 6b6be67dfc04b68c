/*
 * Declares an empty marker interface, with no members, for types to implement.
 */
package co.belrabex.hyperkyc

interface Marker
