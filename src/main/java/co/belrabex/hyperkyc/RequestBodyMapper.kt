/*
 * Maps a request body string to a value by counting the variable references that the regex finds
 * and SdkKeyMatchFilter keeps. With none it returns the string unchanged, with one its resolved
 * value, and otherwise the string with variables injected.
 */
package co.belrabex.hyperkyc

import kotlin.text.Regex

internal class RequestBodyMapper(
    private val context: RequestContext,
) : Function1<String, Any?> {

    override fun invoke(from: String): Any? {
        val variableMatches = Regex("([{]*(\\w+|sdk|inputs|outputs|conditionalVariables)\\.[.\\w]+[}]*)")
            .findAll(from)
            .filter(SdkKeyMatchFilter(context = context.workflowViewModel))

        return when (variableMatches.count()) {
            0 -> {
                from
            }
            1 -> {
                // The whole input, not just the matched text, is passed as the key.
                context.workflowViewModel.resolveVariable(key = from)
            }
            else -> {
                context.workflowViewModel.injectVariables(false, text = from)
            }
        }
    }
}
