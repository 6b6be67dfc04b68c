/*
 * Returns the default view model factory of a fragment's host activity; requireActivity throws
 * when the fragment is not attached.
 */
package co.belrabex.hyperkyc

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

object ViewModelFactories {

    @JvmStatic
    fun getViewModelFactory(fragment: Fragment): ViewModelProvider.Factory {
        val activity = fragment.requireActivity()
        return activity.defaultViewModelProviderFactory
    }

}
