/*
 * Filters regex matches: a match passes when its text contains any module id from the owner's
 * getModuleIds(), or else one of the fixed keys "sdk", "inputs", "outputs" or
 * "conditionalVariables".
 */
package co.belrabex.hyperkyc

import co.belrabex.hyperkyc.ui.HyperKycViewModel
import kotlin.text.MatchResult

class SdkKeyMatchFilter(private val owner: HyperKycViewModel) :
    (MatchResult) -> Boolean {

    override fun invoke(matchResult: MatchResult): Boolean {
        for (id in owner.getModuleIds()) {
            if (matchResult.value.contains(id)) {
                return true
            }
        }
        return (matchResult.value.contains("sdk")
                || matchResult.value.contains("inputs")
                || matchResult.value.contains("outputs")
                || matchResult.value.contains("conditionalVariables"))
    }
}
