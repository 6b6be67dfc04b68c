package co.belrabex.hyperkyc

import androidx.annotation.LayoutRes

/** Base of the video-statement fragments; web-core hosts start their content themselves. */
abstract class VideoStatementFragmentLogic(@LayoutRes layoutRes: Int) : PermissionFragment(layoutRes) {
    /** Asks for the camera (again); the statement goes on once it is given. */
    abstract fun requestCameraPermission()
}
