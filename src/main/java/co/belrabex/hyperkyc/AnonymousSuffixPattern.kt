/*
 * Holds a regex matching trailing dollar-digit groups, e.g. "$1$2".
 */
package co.belrabex.hyperkyc

import java.util.regex.Pattern

internal object AnonymousSuffixPattern {
    val anonymousSuffix: Pattern = Pattern.compile("(\\\$\\d+)+$")
}
