/*
 * Function object that returns the activity's default ViewModel creation extras each time it is
 * invoked.
 */
package co.belrabex.hyperkyc.webCore.ui

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras

internal class CreationExtrasProvider(private val activity: ComponentActivity) : () -> CreationExtras {
    override fun invoke(): CreationExtras = activity.defaultViewModelCreationExtras
}
