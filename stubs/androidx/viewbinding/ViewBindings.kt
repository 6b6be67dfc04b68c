// Stand-in for androidx.viewbinding.ViewBindings (androidx.databinding:viewbinding is not served)
package androidx.viewbinding

import android.view.View
import android.view.ViewGroup

object ViewBindings {
    /** The first direct child of [rootView] with [id], or null. */
    @JvmStatic
    fun <T : View> findChildViewById(rootView: View, id: Int): T? {
        if (rootView !is ViewGroup) return null
        for (i in 0 until rootView.childCount) {
            val child = rootView.getChildAt(i)
            @Suppress("UNCHECKED_CAST")
            if (child.id == id) return child as T
        }
        return null
    }
}
