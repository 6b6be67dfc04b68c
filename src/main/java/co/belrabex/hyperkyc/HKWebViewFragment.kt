package co.belrabex.hyperkyc

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.fragment.app.Fragment

/** A web module shown inside the workflow: loads the argument "url". */
class HKWebViewFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        WebView(requireContext()).apply { requireArguments().getString("url")?.let { loadUrl(it) } }
}
