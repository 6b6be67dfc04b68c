/*
 * Declares per-view lookups: a config for an attached view, whether to handle a view group, and
 * its child by index.
 */
package app.gesture

import android.view.View
import android.view.ViewGroup
import app.gesture.v_2

interface GestureViewResolver {
    fun getViewConfig(
        attachedView: View
    ): v_2

    fun shouldHandle(viewGroup: ViewGroup): Boolean
    fun getChildView(viewGroup: ViewGroup, viewIndex: Int): View
}
