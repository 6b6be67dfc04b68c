/*
 * Function object that returns the activity view model store for the held fragment, passing
 * ViewModelStoreUtils the fragment and a label string.
 */
package co.belrabex.hyperkyc

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

class ActivityViewModelStoreProvider(private val fragment: Fragment) :
    () -> ViewModelStore {
    override fun invoke(): ViewModelStore =
        ViewModelStoreUtils.getActivityViewModelStore(fragment, "requireActivity().viewModelStore")
}
