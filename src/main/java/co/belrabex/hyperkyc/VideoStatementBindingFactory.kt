/*
 * Builds a VideoStatementBinding from an inflated root view by looking up five required children
 * in a fixed order: the camera layout, the included top bar and branding layouts, and the
 * description and title text views. The two included layouts are wrapped with their own binding
 * classes. The id variable is reassigned before each lookup, so when a child is missing, the
 * nested checks fall through to an exception that names that id's resource.
 */
package co.belrabex.hyperkyc

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBindings

object VideoStatementBindingFactory : (View) -> VideoStatementBinding {
    override fun invoke(view: View): VideoStatementBinding {
        var id = R.id.camView
        val camView: LinearLayout? = ViewBindings.findChildViewById(view, id)
        if (camView != null) {
            id = R.id.hk_layout_top_bar
            val topBarView: View? = ViewBindings.findChildViewById(view, id)
            if (topBarView != null) {
                val topBar: HkTopBarBinding = topBarView.run(HkTopBarBinding::bind)
                id = R.id.includeBranding
                val brandingView: View? = ViewBindings.findChildViewById(view, id)
                if (brandingView != null) {
                    val branding: BrandingBinding = brandingView.run(BrandingBinding::bind)
                    id = R.id.tvDesc
                    val tv_desc: TextView? = ViewBindings.findChildViewById(view, id)
                    if (tv_desc != null) {
                        id = R.id.tvTitle
                        val tv_title: TextView? = ViewBindings.findChildViewById(view, id)
                        if (tv_title != null) {
                            return VideoStatementBinding(
                                view as ConstraintLayout,
                                camView,
                                topBar,
                                branding,
                                tv_desc,
                                tv_title,
                            )
                        }
                    }
                }
            }
        }
        // id holds the first view that could not be found
        val resourceName = view.resources.getResourceName(id)
        throw NullPointerException("Missing required view with ID: ".plus(resourceName))
    }
}
