/*
 * Declares a callback that receives permission results by request code and returns a Boolean.
 */
package app.zenvolio

interface PermissionResultListener {
    fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String?>,
        grantResults: IntArray
    ): Boolean
}
