/*
 * Maps a request-body string to a value, based on how many variable references in it the view
 * model accepts.
 */
package co.belrabex.hyperkyc.ui

import co.belrabex.hyperkyc.SdkKeyMatchFilter

internal class RequestBodyVariableMapper(val activity: HKMainActivity) :(String) ->  Any? {
    override fun invoke(string: String): Any? {
        with(activity.viewModel) {
            // Only regex matches that pass SdkKeyMatchFilter are counted. For example,
            // "{inputs.a}-{outputs.b}" has two raw matches, and a string with no accepted match is
            // returned unchanged.
            val count = Regex("([{]*(\\w+|sdk|inputs|outputs|conditionalVariables)\\.[.\\w]+[}]*)").findAll(string).filter(
                SdkKeyMatchFilter(this)).count()
            /**
             * A single variable is resolved directly,
             * several are injected into the string
             */
            if (count == 0) return string
            else if (count == 1) return resolveVariable(string)

            return injectVariables(false, string)
        }
    }
}
