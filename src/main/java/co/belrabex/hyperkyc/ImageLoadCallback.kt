/*
 * Adapts a Picasso Callback to one function: null on success, an exception on failure.
 */
package co.belrabex.hyperkyc

import android.net.Uri

import com.squareup.picasso.Callback

class ImageLoadCallback(
    val callback: (Exception?) -> Unit,
    val uri: Uri
) : Callback {
    override fun onError(e: Exception?) {
        callback(e ?: Exception("error loading image - $uri"))
    }

    override fun onSuccess() {
        callback(null)
    }
}
