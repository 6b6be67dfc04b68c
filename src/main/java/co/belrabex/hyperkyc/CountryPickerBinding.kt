package co.belrabex.hyperkyc

import android.widget.ImageView
import androidx.appcompat.widget.AppCompatEditText
import androidx.constraintlayout.utils.widget.ImageFilterView
import androidx.recyclerview.widget.RecyclerView
import co.belrabex.hyperkyc.ui.custom.ClickableMotionLayout
import com.google.android.material.button.MaterialButton
import com.google.android.material.textview.MaterialTextView

/** Views of hk_fragment_country_picker (bound by [CountryPickerBinder]). */
class CountryPickerBinding(
    val root: ClickableMotionLayout,
    val btnContinue: MaterialButton,
    val btnCountry: MaterialButton,
    val etSearch: AppCompatEditText,
    val hkClientLogo: ImageView,
    val includeBranding: BrandingBinding,
    val ivBack: ImageFilterView,
    val rootView: ClickableMotionLayout,
    val rvCountries: RecyclerView,
    val tvSubTitle: MaterialTextView,
    val tvTitle: MaterialTextView,
)
