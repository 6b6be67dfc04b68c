/*
 * Turns an inflated documents layout into a view holder of the host review state. It looks up each
 * required child view by ID and fails fast with a NullPointerException naming the missing
 * resource. It then wraps the resulting binding in the host's ViewHolder.
 */
package co.belrabex.hyperkyc

import android.view.View
import android.widget.ProgressBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView

/**
 * Binds the documents layout and wraps it in a view holder of [FormFilesReviewState].
 */
internal class DocumentsViewFactory(private val host: FormFilesReviewState) : (View, Int) -> Any {
    override fun invoke(view: View, layoutResId: Int): Any {
        val id = R.id.ivImage
        val ivImage = ViewBindings.findChildViewById<SubsamplingScaleImageView>(view, id) ?: throw NullPointerException("Missing required view with ID: ${view.resources.getResourceName(id)}")
        
        val progressId = R.id.progressBar
        // The progress bar is only checked for presence; it is not kept or passed into the
        // binding.
        ViewBindings.findChildViewById<ProgressBar>(view, progressId) ?: throw NullPointerException("Missing required view with ID: ${view.resources.getResourceName(progressId)}")
        
        val rvId = R.id.rvDocuments
        val rvDocuments = ViewBindings.findChildViewById<RecyclerView>(view, rvId) ?: throw NullPointerException("Missing required view with ID: ${view.resources.getResourceName(rvId)}")
        
        // The root view must be a ConstraintLayout, or this cast throws ClassCastException.
        return host.ViewHolder(DocumentsReviewBinding(view as ConstraintLayout, ivImage, rvDocuments))
    }
}
