/*
 * Builds a FormFilesReviewBinding from an inflated layout root by looking up each required child
 * view by resource ID under that root. The lookups run in a fixed order, and the first missing
 * view throws a NullPointerException carrying that ID's resource name, so a partial binding is
 * never returned. As a function object, it fits anywhere a (View) -> FormFilesReviewBinding is
 * expected, such as a binding factory.
 */
package co.belrabex.hyperkyc

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import com.google.android.material.textview.MaterialTextView

object FormFilesReviewBinder : (View) -> FormFilesReviewBinding {
  override fun invoke(view: View): FormFilesReviewBinding {
    val i = R.id.ivClose
    val ivClose = ViewBindings.findChildViewById<AppCompatImageView>(view, i)
      ?: throw NullPointerException("Missing required view with ID: ".plus(view.resources.getResourceName(i)))
    val ivRemoveId = R.id.ivRemove
    val ivRemove = ViewBindings.findChildViewById<AppCompatImageView>(view, ivRemoveId)
      ?: throw NullPointerException("Missing required view with ID: ".plus(view.resources.getResourceName(ivRemoveId)))
    val rvFilesId = R.id.rvFiles
    val rvFiles = ViewBindings.findChildViewById<RecyclerView>(view, rvFilesId)
      ?: throw NullPointerException("Missing required view with ID: ".plus(view.resources.getResourceName(rvFilesId)))
    val tvErrorId = R.id.tvError
    val tvError = ViewBindings.findChildViewById<MaterialTextView>(view, tvErrorId)
      ?: throw NullPointerException("Missing required view with ID: ".plus(view.resources.getResourceName(tvErrorId)))
    val tvSubtitleId = R.id.tvSubtitle
    val tvSubtitle = ViewBindings.findChildViewById<MaterialTextView>(view, tvSubtitleId)
      ?: throw NullPointerException("Missing required view with ID: ".plus(view.resources.getResourceName(tvSubtitleId)))
    val tvTitleId = R.id.tvTitle
    val tvTitle = ViewBindings.findChildViewById<MaterialTextView>(view, tvTitleId)
      ?: throw NullPointerException("Missing required view with ID: ".plus(view.resources.getResourceName(tvTitleId)))
    val vBottomDividerId = R.id.vBottomDivider
    // The two divider lookups only check that the views exist; their results are dropped and are
    // not part of the binding.
    ViewBindings.findChildViewById<View>(view, vBottomDividerId) ?: throw NullPointerException("Missing required view with ID: ".plus(
        view.resources.getResourceName(vBottomDividerId)))
    val vTopDividerId = R.id.vTopDivider
    ViewBindings.findChildViewById<View>(view, vTopDividerId) ?: throw NullPointerException("Missing required view with ID: ".plus(
        view.resources.getResourceName(vTopDividerId)))
    // The root itself must be a ConstraintLayout, or this cast throws after all the child lookups
    // have passed.
    return FormFilesReviewBinding(
  view as ConstraintLayout,
  ivClose,
  ivRemove,
  rvFiles,
  tvError,
  tvSubtitle,
  tvTitle)
  }
}
