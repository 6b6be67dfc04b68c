package co.belrabex.hyperkyc

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.setFragmentResult
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.belrabex.hyperkyc.ui.form.models.PickedFile
import com.davemorrissey.labs.subscaleview.ImageSource
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Gets the files to show ([T]) and a consumer of the holders showing them ([H]). */
internal typealias PickedFileCallback<T, H> = (List<T>, (List<H>) -> Unit) -> Unit

/**
 * Shows a picked file for review (arguments "componentId", "uri", "localPath", "extension",
 * "error"): one row per page of a PDF, else the image, and the file's error. Close keeps the
 * file, remove drops it; either way the result "formFileReview" (componentId, keep, pages) is set.
 */
class FormFilesReviewState : DialogFragment() {
    private val pages = mutableListOf<PickedFile>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val args = requireArguments()
        @Suppress("DEPRECATION")
        val file = PickedFile(args.getParcelable<Uri>("uri"), args.getString("localPath"), args.getString("extension"), args.getString("error"))
        val binding = FormFilesReviewBinder(inflater.inflate(R.layout.hk_fragment_form_files_review, container, false))
        binding.tvTitle.text = File(file.localPath ?: "").name
        binding.tvError.text = file.error
        binding.tvError.visibility = if (file.hasError()) View.VISIBLE else View.GONE
        binding.rvFiles.layoutManager = LinearLayoutManager(requireContext())
        binding.rvFiles.adapter = object : RecyclerView.Adapter<ViewHolder>() {
            override fun getItemCount() = 1
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
                val layout = FormFileReviewLayoutGetter(viewType)
                return DocumentsViewFactory(this@FormFilesReviewState)(LayoutInflater.from(parent.context).inflate(layout, parent, false), layout) as ViewHolder
            }
            override fun onBindViewHolder(holder: ViewHolder, position: Int) = holder.bind(file)
        }
        pages += file
        if (file.extension == "pdf") viewLifecycleOwner.lifecycleScope.launch {
            val perPage = withContext(Dispatchers.IO) {
                var result: List<PickedFile>? = null
                // A page count that fails (an unreadable file) leaves the one row.
                runCatching { PdfPageCountSuspend(file) { list, _ -> result = list } }
                result
            } ?: return@launch
            pages.clear()
            pages += perPage
            binding.rvFiles.adapter!!.notifyDataSetChanged()
            binding.tvSubtitle.text = resources.getString(R.string.hk_form_file_pages, perPage.size)
        }
        binding.ivClose.setOnClickListener { done(true) }
        binding.ivRemove.setOnClickListener { done(false) }
        return binding.root
    }

    private fun done(keep: Boolean) {
        setFragmentResult("formFileReview", bundleOf("componentId" to requireArguments().getString("componentId"), "keep" to keep, "pages" to pages.size))
        dismissAllowingStateLoss()
    }

    /** The file's row: an image is shown whole, a PDF as the list of its pages. */
    inner class ViewHolder(private val binding: DocumentsReviewBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(file: PickedFile) {
            val pdf = file.extension == "pdf"
            binding.ivImage.visibility = if (pdf) View.GONE else View.VISIBLE
            if (!pdf) file.localPath?.let { binding.ivImage.setImage(ImageSource.uri(Uri.fromFile(File(it)))) }
            binding.rvDocuments.layoutManager = LinearLayoutManager(itemView.context)
            binding.rvDocuments.adapter = if (pdf) DocImageAdapter(pages.toList(), viewLifecycleOwner.lifecycleScope) else null
        }
    }

    /** The holder type of a picked file's review row (what `PdfPageCountSuspend`'s callback names). */
    class ViewHolderFactory {
        class PickedFileHolder(view: View) : RecyclerView.ViewHolder(view)
    }
}
