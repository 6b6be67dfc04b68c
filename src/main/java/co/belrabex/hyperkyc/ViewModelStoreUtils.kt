package co.belrabex.hyperkyc

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

object ViewModelStoreUtils {

    /**
     * Returns the [ViewModelStore] of the activity the given [fragment] is attached to, failing
     * with "[expression] must not be null" when there is none.
     *
     * If [fragment] is not attached, requireActivity() will throw an exception.
     */
    @JvmStatic
    fun getActivityViewModelStore(fragment: Fragment, expression: String): ViewModelStore {
        // Using the activity's store shares its view models with the activity and its other
        // fragments.
        val viewModelStore: ViewModelStore? = fragment.requireActivity().viewModelStore
        return viewModelStore ?: throw NullPointerException("$expression must not be null")
    }
}
