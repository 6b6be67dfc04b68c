package co.belrabex.hyperkyc

import android.view.View

/** The included branding strip (hk_layout_branding). */
class BrandingBinding(val root: View) {
    companion object {
        @JvmStatic
        fun bind(view: View) = BrandingBinding(view)
    }
}
