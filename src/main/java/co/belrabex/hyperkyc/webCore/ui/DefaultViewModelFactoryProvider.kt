/*
 * Function object that reads the activity's default ViewModel factory on every invocation instead
 * of caching it.
 */
package co.belrabex.hyperkyc.webCore.ui

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

internal class DefaultViewModelFactoryProvider(private val activity: ComponentActivity) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory = activity.defaultViewModelProviderFactory
}
