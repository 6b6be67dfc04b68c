/*
 * Holds the video-statement screen's views as typed fields; the included top bar gets its own
 * binding, made from its root view.
 */
package co.belrabex.hyperkyc

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout

/** Views of hk_fragment_video_statement (made by [VideoStatementBindingFactory]). */
class VideoStatementBinding(
    val root: ConstraintLayout,
    val camView: LinearLayout,
    val hkLayoutTopBar: HkTopBarBinding,
    val includeBranding: BrandingBinding,
    val tvDesc: TextView,
    val tvTitle: TextView
)

/** The included top bar (hk_layout_top_bar). */
class HkTopBarBinding(val root: View) {
    companion object {
        /**
         * bind only wraps the given view; it looks nothing up.
         */
        @JvmStatic
        fun bind(view: View) = HkTopBarBinding(view)
    }
}
