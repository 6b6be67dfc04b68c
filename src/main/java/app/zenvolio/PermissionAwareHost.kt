/*
 * Declares a host that requests permissions with an optional result listener and answers rationale
 * checks.
 */
package app.zenvolio

interface PermissionAwareHost {
    fun requestPermissions(
        permissions: Array<out String?>,
        requestCode: Int,
        listener: PermissionResultListener?
    )

    fun shouldShowRequestPermissionRationale(permission: String): Boolean
}
