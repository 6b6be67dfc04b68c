/*
 * Builds the video statement screen's binding object from an inflated root view, looking up each
 * required child by ID. A local helper throws as soon as a child is absent. Included layouts are
 * found as plain views and wrapped by their own binding's bind method, and the children found are
 * passed to the binding's constructor. Callers get either a complete binding or an exception
 * naming the first missing ID.
 */
package co.belrabex.hyperkyc

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.VideoView

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout

import co.belrabex.hyperkyc.ui.custom.shimmeringViews.ShimmerTextView
import co.belrabex.hyperkyc.ui.custom.shimmeringViews.ShimmeringMaterialButton

import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView

import views.ChildViews

object VideoStatementBindingFunction : (View) -> HkFragmentVideoStatementV2Binding {
    override fun invoke(view: View): HkFragmentVideoStatementV2Binding {
        // Throws a NullPointerException with the readable resource name of the ID, such as the
        // entry name of R.id.btnPrimary, not its numeric value.
        fun missing(id: Int): Nothing =
            throw NullPointerException("Missing required view with ID: ${view.resources.getResourceName(id)}")

        // Views are looked up in layout order; the first missing one is reported.
        // Views not kept in the binding are only checked for presence.
        val bottomContainer = ChildViews.findById<ConstraintLayout>(view, R.id.bottomContainer) ?: missing(R.id.bottomContainer)
        val btnPrimary = ChildViews.findById<ShimmeringMaterialButton>(view, R.id.btnPrimary) ?: missing(R.id.btnPrimary)
        val btnSecondary = ChildViews.findById<MaterialButton>(view, R.id.btnSecondary) ?: missing(R.id.btnSecondary)
        ChildViews.findById<ConstraintLayout>(view, R.id.buttonBlock) ?: missing(R.id.buttonBlock)
        val camView = ChildViews.findById<ConstraintLayout>(view, R.id.camView) ?: missing(R.id.camView)
        // Included layouts are fetched as plain View and wrapped by bind, so that call decides
        // what is checked inside them. card_layout_branding and includeBranding are both wrapped
        // with IncludeBrandingBinding.
        val cardLayoutBranding = (ChildViews.findById<View>(view, R.id.card_layout_branding) ?: missing(R.id.card_layout_branding)).let { IncludeBrandingBinding.bind(it) }
        ChildViews.findById<CardView>(view, R.id.cvError) ?: missing(R.id.cvError)
        // The top bar include is wrapped with LayoutTopBarBinding, not IncludeBrandingBinding.
        val topBar = (ChildViews.findById<View>(view, R.id.hk_layout_top_bar) ?: missing(R.id.hk_layout_top_bar)).let { LayoutTopBarBinding.bind(it) }
        val includeBranding = (ChildViews.findById<View>(view, R.id.includeBranding) ?: missing(R.id.includeBranding)).let { IncludeBrandingBinding.bind(it) }
        ChildViews.findById<MaterialCardView>(view, R.id.otpCard) ?: missing(R.id.otpCard)
        val progressSpinnerImageView = ChildViews.findById<ImageView>(view, R.id.progressSpinnerImageView) ?: missing(R.id.progressSpinnerImageView)
        val recIndicator = ChildViews.findById<LinearLayout>(view, R.id.recIndicator) ?: missing(R.id.recIndicator)
        val statementHelpText = ChildViews.findById<ShimmerTextView>(view, R.id.statementHelpText) ?: missing(R.id.statementHelpText)
        val statementText = ChildViews.findById<TextView>(view, R.id.statementText) ?: missing(R.id.statementText)
        ChildViews.findById<ConstraintLayout>(view, R.id.statementTextLayout) ?: missing(R.id.statementTextLayout)
        val statusText = ChildViews.findById<ShimmerTextView>(view, R.id.statusText) ?: missing(R.id.statusText)
        ChildViews.findById<ConstraintLayout>(view, R.id.topContainer) ?: missing(R.id.topContainer)
        val tvError = ChildViews.findById<TextView>(view, R.id.tvError) ?: missing(R.id.tvError)
        val tvLoadingMsg = ChildViews.findById<TextView>(view, R.id.tvLoadingMsg) ?: missing(R.id.tvLoadingMsg)
        val videoContainer = ChildViews.findById<ConstraintLayout>(view, R.id.videoContainer) ?: missing(R.id.videoContainer)
        ChildViews.findById<ConstraintLayout>(view, R.id.vvContainer) ?: missing(R.id.vvContainer)
        // vvReview is the last lookup. Every lookup above it must have succeeded before
        // construction starts.
        val vvReview = ChildViews.findById<VideoView>(view, R.id.vvReview) ?: missing(R.id.vvReview)

        // The root is cast to ConstraintLayout, so any other root type throws ClassCastException.
        // The arguments are positional and must stay in the constructor's parameter order, because
        // several neighbours share a type (three ConstraintLayouts, two ShimmerTextViews, several
        // TextViews) and a swap would still compile.
        return HkFragmentVideoStatementV2Binding(
            view as ConstraintLayout,
            bottomContainer,
            btnPrimary,
            btnSecondary,
            camView,
            cardLayoutBranding,
            topBar,
            includeBranding,
            progressSpinnerImageView,
            recIndicator,
            statementHelpText,
            statementText,
            statusText,
            tvError,
            tvLoadingMsg,
            videoContainer,
            vvReview
        )
    }
}
