/*
 * Function object that returns the activity's ViewModelStore, looking it up again on each
 * invocation.
 */
package co.belrabex.hyperkyc.webCore.ui

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

internal class ViewModelStoreProvider(private val activity: ComponentActivity) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore = activity.viewModelStore
}
