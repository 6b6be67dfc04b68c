/*
 * Turns an inflated doc image item view into a DocImageViewHolder by finding its ivDocImage child
 * and wrapping both in a DocImageBinding created through the given factory.
 */
package co.belrabex.hyperkyc

/**
 * Binds an inflated doc image item view and creates its view holder.
 */
class DocImageViewHolderBinder(
    private val factory: DocImageAdapter.ViewHolderFactory
) : (android.view.View, Int) -> DocImageAdapter.ViewHolderFactory.DocImageViewHolder {
    override fun invoke(view: android.view.View, index: Int): DocImageAdapter.ViewHolderFactory.DocImageViewHolder {
        // A missing ivDocImage child fails at once, with its resource name in the message, rather
        // than causing a later null access.
        val ivDocImage = (androidx.viewbinding.ViewBindings.findChildViewById<android.view.View>(view, R.id.ivDocImage) as com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView?) ?: throw NullPointerException(
            "Missing required view with ID: ".plus(view.resources.getResourceName(R.id.ivDocImage))
        )
        return factory.DocImageViewHolder(
            DocImageBinding(view as androidx.constraintlayout.widget.ConstraintLayout, ivDocImage)
        )
    }
}
