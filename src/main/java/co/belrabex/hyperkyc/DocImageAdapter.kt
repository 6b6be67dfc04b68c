package co.belrabex.hyperkyc

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import co.belrabex.hyperkyc.ui.form.models.PickedFile
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** A document page row: its image view. */
class DocImageBinding(val root: ConstraintLayout, val pageImage: SubsamplingScaleImageView)

/** A picked file's review row: the image, or the list of the document's pages. */
class DocumentsReviewBinding(val root: ConstraintLayout, val ivImage: SubsamplingScaleImageView, val rvDocuments: RecyclerView)

/** The pages of a picked PDF, each rendered into its row by [DocumentPageBinder]. */
class DocImageAdapter(private val pages: List<PickedFile>, private val scope: CoroutineScope) :
    RecyclerView.Adapter<DocImageAdapter.ViewHolderFactory.DocImageViewHolder>() {
    private val factory = ViewHolderFactory()

    class ViewHolderFactory {
        inner class DocImageViewHolder(val binding: DocImageBinding) : RecyclerView.ViewHolder(binding.root)
    }

    override fun getItemCount() = pages.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = DocImageViewHolderBinder(factory)(
        LayoutInflater.from(parent.context).inflate(FileReviewLayoutProvider(viewType), parent, false), viewType)

    override fun onBindViewHolder(holder: ViewHolderFactory.DocImageViewHolder, position: Int) {
        // A page that can't be rendered stays blank.
        scope.launch { runCatching { DocumentPageBinder(pages[position], holder, holder.binding).bind() } }
    }
}
