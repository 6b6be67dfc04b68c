/*
 * Function object that returns, on each call, the view model factory that ViewModelFactories
 * supplies for the held fragment.
 */
package co.belrabex.hyperkyc

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

class ActivityViewModelFactoryProvider(private val fragment: Fragment) :
    () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory =
        ViewModelFactories.getViewModelFactory(fragment)

}
