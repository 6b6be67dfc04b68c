package co.belrabex.hyperkyc

import androidx.fragment.app.Fragment

/** A screen that needs a permission; [onPermissionGranted] carries on (asking for it again while it is not given). */
abstract class PermissionFragment : Fragment() {
    abstract fun onPermissionGranted()
}
