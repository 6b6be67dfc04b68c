/*
 * On each invocation, returns the ViewModelStore of the fragment's activity, fetched through
 * ViewModelStoreUtils, as a no-argument function object.
 */
package co.belrabex.hyperkyc

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

internal class ViewModelStoreProvider(val fragment: Fragment) : Function0<ViewModelStore> {

    override operator fun invoke(): ViewModelStore {
        val checkIsNotNull = ViewModelStoreUtils.getActivityViewModelStore(fragment, "requireActivity().viewModelStore")
        return checkIsNotNull
    }
}
