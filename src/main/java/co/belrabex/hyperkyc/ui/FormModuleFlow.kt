/*
 * Opens the form page in a fresh web view that fills the activity's container, and joins it to the
 * app through a JavaScript bridge. File picks follow one path: a pick event arrives, the system
 * picker runs, the file is copied into app storage, and a review dialog opens; the dialog's
 * fragment result then either sends the file to the page or deletes the copy. `componentId` and
 * `files` carry the pick between these steps. The bridge's end callback removes the pick
 * collector, the observer, the result listener and the web view; `submit` runs it before storing
 * the values and moving on.
 */
package co.belrabex.hyperkyc.ui

import android.content.Context
import android.net.Uri
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.MimeTypeMap
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.os.bundleOf
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import co.belrabex.hyperkyc.FormFilePickViewModel
import co.belrabex.hyperkyc.FormFileReviewUIEvent
import co.belrabex.hyperkyc.FormFileWriteSuspend
import co.belrabex.hyperkyc.FormFilesReviewState
import co.belrabex.hyperkyc.FormModuleLauncher
import co.belrabex.hyperkyc.HyperKycSession
import co.belrabex.hyperkyc.R
import co.belrabex.hyperkyc.SupportedFileDialog
import co.belrabex.hyperkyc.data.models.WorkflowModule.Properties.Section.Component.SupportedFile
import co.belrabex.hyperkyc.ui.form.models.FormFilePickUIEvent
import co.belrabex.hyperkyc.ui.form.models.PickedFile
import co.belrabex.hyperkyc.ui.models.WorkflowUIState
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Runs a form module in the session's web view: the form page (assets/web_form) loads and
 * [FormModuleLauncher] launches its form module. The page reaches the app through
 * `HyperKYCFormNative` ([FormBridge]). A file pick goes through [SupportedFileDialog], the system
 * picker and [FormFilesReviewState]; a kept file without error goes back to
 * `webSDKFormModule.onFilePicked(componentId, file)`. The submitted values are the module's result.
 */
internal fun HKMainActivity.startFormFlow(state: WorkflowUIState.Form) {
    // Drops the fragment of the previous module; `commitNow` finishes the removal before the web
    // view is added to the same container.
    supportFragmentManager.findFragmentById(containerId())?.let { supportFragmentManager.beginTransaction().remove(it).commitNow() }
    val session = HyperKycSession.instance.also { hyperKycSession = it }
    val webView = WebView(this).also { session.webView = it }
    val picks = ViewModelProvider(this)[FormFilePickViewModel::class.java]
    // Holds only the latest pick's component id, which the review dialog is given. Overlapping
    // picks would both review under the last id.
    var componentId = ""
    // Picked files by component id. A second pick for the same component replaces the first entry.
    val files = mutableMapOf<String, PickedFile>()
    val pickJob = lifecycleScope.launch {
        picks.uiEvents.collect { event ->
            componentId = event.componentId
            pickFormFile(event) { file -> files[event.componentId] = file; picks.mutableState.value = FormFileReviewUIEvent(file) }
        }
    }
    // Setting the state back to null means a later delivery of the same value reaches this
    // observer as null and returns, so the dialog is not shown twice.
    val review = Observer<FormFileReviewUIEvent?> { event ->
        val file = event?.pickedFile ?: return@Observer
        picks.mutableState.value = null
        FormFilesReviewState().apply {
            arguments = bundleOf("componentId" to componentId, "uri" to file.uri, "localPath" to file.localPath,
                "extension" to file.extension, "error" to file.error)
        }.show(supportFragmentManager, "formFilesReview")
    }
    picks.mutableState.observe(this, review)
    supportFragmentManager.setFragmentResultListener("formFileReview", this) { _, result ->
        val id = result.getString("componentId")!!
        // Removing the entry lets each file be answered once; a repeated result for the same id
        // finds nothing and returns.
        val file = files.remove(id) ?: return@setFragmentResultListener
        // A file with an error is deleted even when the user chose to keep it. For example, a
        // zero-byte PDF carries "The file is empty" and never reaches the page.
        if (result.getBoolean("keep") && !file.hasError()) {
            val value = viewModel.gson.toJson(mapOf("path" to file.localPath, "extension" to file.extension, "pages" to result.getInt("pages")))
            // Gson quotes and escapes the id, so it becomes a valid JavaScript string literal.
            webView.evaluateJavascript("webSDKFormModule.onFilePicked(${viewModel.gson.toJson(id)}, $value)", null)
        } else {
            file.localPath?.let { File(it).delete() }
        }
    }
    webView.settings.javaScriptEnabled = true
    webView.addJavascriptInterface(FormBridge(this, state) {
        pickJob.cancel()
        picks.mutableState.removeObserver(review)
        supportFragmentManager.clearFragmentResultListener("formFileReview")
        (webView.parent as? ViewGroup)?.removeView(webView)
    }, "HyperKYCFormNative")
    webView.webViewClient = object : WebViewClient() {
        override fun onPageFinished(view: WebView, url: String?) = FormModuleLauncher(session, state.showBackButton) {}.launch()
    }
    // -1 is MATCH_PARENT in both directions.
    findViewById<FrameLayout>(containerId())!!.addView(webView, FrameLayout.LayoutParams(-1, -1))
    webView.loadUrl("file:///android_asset/web_form/index.html")
}

/** What the form page calls: the module's config, a file pick, back, and the submitted values. */
internal class FormBridge(private val activity: HKMainActivity, private val state: WorkflowUIState.Form, private val onEnd: () -> Unit) {
    @JavascriptInterface
    fun getModule(): String = state.moduleJson

    @JavascriptInterface
    fun pickFile(componentId: String, supportedFilesJson: String) = activity.runOnUiThread {
        SupportedFileDialog().apply { arguments = bundleOf("componentId" to componentId, "supportedFiles" to supportedFilesJson) }
            .show(activity.supportFragmentManager, "supportedFiles")
    }

    @Suppress("DEPRECATION")
    @JavascriptInterface
    fun back() = activity.runOnUiThread { activity.onBackPressed() }

    @JavascriptInterface
    fun submit(valuesJson: String) = activity.runOnUiThread {
        // Teardown runs first, so the form's listeners and web view are gone before the next
        // module's state is emitted.
        onEnd()
        activity.viewModel.hyperKycData.modules[state.tag] = valuesJson
        activity.viewModel.flowForward()
    }
}

/** Asks the system picker for one file of the chosen type and hands on its local copy. */
private fun HKMainActivity.pickFormFile(event: FormFilePickUIEvent, onPicked: (PickedFile) -> Unit) {
    // An extension with no known MIME type lets the picker offer any file; the type check happens
    // later.
    val mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(event.supportedFile.type) ?: "*/*"
    lateinit var launcher: ActivityResultLauncher<String>
    // `lateinit` lets the callback unregister its own launcher, so each pick uses a single
    // registration.
    launcher = activityResultRegistry.register("hkFormFile", ActivityResultContracts.GetContent()) { uri ->
        launcher.unregister()
        // A cancelled picker gives a null uri, and nothing is recorded or reviewed.
        if (uri != null) lifecycleScope.launch { onPicked(copyPickedFile(uri, event)) }
    }
    launcher.launch(mimeType)
}

/** Copies the picked file to `filesDir/hv/form/<componentId>.<extension>`, with its error if any. */
internal suspend fun Context.copyPickedFile(uri: Uri, event: FormFilePickUIEvent): PickedFile {
    // The extension comes from the last dot in the path, else from the content type. For example,
    // ".../scan.PDF" gives "pdf", and ".../document/42" of type application/pdf also gives "pdf".
    val extension = (uri.lastPathSegment ?: "").substringAfterLast('.', "")
        .ifEmpty { contentResolver.getType(uri)?.let { MimeTypeMap.getSingleton().getExtensionFromMimeType(it) } ?: "" }.lowercase()
    // One file per component, so re-picking overwrites the earlier copy.
    val file = File(filesDir, "hv/form/${event.componentId}.$extension")
    val bytes = withContext(Dispatchers.IO) {
        // The whole file is read into memory on the IO dispatcher before it is written out. A null
        // stream throws here.
        contentResolver.openInputStream(uri)!!.use { it.readBytes() }.also { file.parentFile!!.mkdirs(); FormFileWriteSuspend(file.path, it) }
    }
    return PickedFile(uri, file.path, extension, pickedFileError(extension, bytes.size, event.supportedFile))
}

/** What is wrong with a picked file: empty, or not of the type chosen; null when it is fine. */
internal fun pickedFileError(extension: String, size: Int, supportedFile: SupportedFile): String? = when {
    // Emptiness is checked first, so an empty file of the wrong type reports "empty". The type
    // comparison ignores case on both sides.
    size == 0 -> "The file is empty"
    !extension.equals(supportedFile.type, ignoreCase = true) -> "Only ${supportedFile.type} files are accepted"
    else -> null
}
