package co.belrabex.hyperkyc

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textview.MaterialTextView

/** Views of hk_fragment_form_files_review (bound by [FormFilesReviewBinder]). */
class FormFilesReviewBinding(
    val root: ConstraintLayout,
    val ivClose: AppCompatImageView,
    val ivRemove: AppCompatImageView,
    val rvFiles: RecyclerView,
    val tvError: MaterialTextView,
    val tvSubtitle: MaterialTextView,
    val tvTitle: MaterialTextView,
)
