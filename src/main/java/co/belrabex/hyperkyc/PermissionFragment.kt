package co.belrabex.hyperkyc

import androidx.annotation.LayoutRes

/** A screen that needs a permission; [onPermissionGranted] carries on (asking for it again while it is not given). */
abstract class PermissionFragment(@LayoutRes layoutRes: Int = 0) : BaseFragment(layoutRes) {
    abstract fun onPermissionGranted()
}
