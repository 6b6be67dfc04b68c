package co.belrabex.hyperkyc

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.ViewCompat.requireViewById
import androidx.fragment.app.Fragment
import com.airbnb.lottie.LottieAnimationView
import kotlin.properties.ReadOnlyProperty

/** Views of hk_fragment_loading. */
class HkFragmentLoadingBinding(
    val root: View, val hkLayoutTopBar: TopBar, val tvTitle: TextView, val tvDesc: TextView,
    val lottieAnimView: LottieAnimationView, val includeBranding: Branding
) {
    class TopBar(val ivBack: ImageView, val ivClientLogo: ImageView)
    class Branding(val llBrandingRoot: LinearLayout, val tvBranding: TextView)

    companion object {
        fun bind(view: View) = HkFragmentLoadingBinding(
            view, TopBar(requireViewById(view, R.id.ivBack), requireViewById(view, R.id.ivClientLogo)),
            requireViewById(view, R.id.tvTitle), requireViewById(view, R.id.tvDesc), requireViewById(view, R.id.lottieAnimView),
            Branding(requireViewById(view, R.id.llBrandingRoot), requireViewById(view, R.id.tvBranding))
        )
    }
}

/** The fragment's view bound by [bind], on each access. */
fun <T> Fragment.viewBindings(bind: (View) -> T): ReadOnlyProperty<Fragment, T> = ReadOnlyProperty { f, _ -> bind(f.requireView()) }

/** Debug line of the calling fragment or helper. */
internal inline fun logGlobalDebug(message: () -> String) {
    app.logging.Logger.getInstance().log(app.logging.Logger.LogLevel.DEBUG, message())
}
