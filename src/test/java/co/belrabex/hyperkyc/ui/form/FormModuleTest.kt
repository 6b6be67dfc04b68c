/*
 * Drives HKMainActivity through one-module workflows that WorkflowServer serves from a temp
 * folder; its URL goes into the hyperkyc.workflowServer property before any activity starts. Each
 * test writes wf1.json, launches the activity and reaches in through Robolectric shadows. The path
 * runs from the form page's web view and its HyperKYCFormNative bridge, through the supportedFiles
 * type dialog and the system picker result, to the formFilesReview dialog. The result helper waits
 * for the activity to finish before reading its result JSON. The last test builds a BlocksView by
 * itself, outside any workflow, to check how its error text shows.
 */
package co.belrabex.hyperkyc.ui.form

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import android.text.InputType
import co.belrabex.hyperkyc.BlockEditTextConfig
import co.belrabex.hyperkyc.BlockItemViewConfig
import co.belrabex.hyperkyc.BlocksContainer
import co.belrabex.hyperkyc.BlocksContainerConfig
import co.belrabex.hyperkyc.R
import co.belrabex.hyperkyc.ui.custom.blocks.BlocksView
import com.google.android.material.textview.MaterialTextView
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView
import co.belrabex.hyperkyc.data.models.HyperKycConfig
import co.belrabex.hyperkyc.ui.FormBridge
import co.belrabex.hyperkyc.ui.HKMainActivity
import co.belrabex.hyperkyc.ui.resultJson
import co.belrabex.hyperkyc.ui.waitFor
import java.io.File
import java.nio.file.Files
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import workflowserver.WorkflowServer

/** Form and country-picker modules inside workflows that HKMainActivity runs. */
@RunWith(RobolectricTestRunner::class)
class FormModuleTest {
  /**
   * JUnit makes a new instance for each test, so each test gets its own folder, and no workflow,
   * countries.json or picked file carries over to the next test.
   */
  private val dir = Files.createTempDirectory("wf").toFile()
  /**
   * The server starts when the instance is built, so the property is already set before start()
   * builds an activity; stop() shuts it down after each test.
   */
  private val server = WorkflowServer(dir).start().also { System.setProperty("hyperkyc.workflowServer", it.url) }
  /**
   * A form with one section: a plain "name" component and a "doc" component that takes only pdf.
   * The tests expect to see its supportedFiles in bridge.getModule() and in the type dialog.
   */
  private val form = """{"id":"form1","type":"form","showBackButton":true,"properties":{"sections":[{"components":
    [{"id":"name"},{"id":"doc","supportedFiles":[{"type":"pdf"}]}]}]}}"""

  @After fun stop() = server.stop()

  /**
   * The workflow is written as wf1.json, the id the config names, so each call replaces the last
   * one. setup() takes the activity through create, start and resume before it is returned.
   */
  private fun start(module: String): HKMainActivity {
    dir.resolve("wf1.json").writeText("""{"modules":[$module]}""")
    val intent = Intent(RuntimeEnvironment.getApplication(), HKMainActivity::class.java)
      .putExtra(HyperKycConfig.EXTRA, HyperKycConfig(appId = "app", appKey = "key", workflowId = "wf1"))
    return Robolectric.buildActivity(HKMainActivity::class.java, intent).setup().get()
  }

  /**
   * The result exists only once the workflow ends, so this blocks until the activity is finishing
   * and only then reads what it handed back.
   */
  private fun result(activity: Activity): String {
    waitFor { activity.isFinishing }
    return resultJson(activity)
  }

  /** The form page loaded in the session's web view, and its bridge. */
  private fun formPage(activity: HKMainActivity): Pair<WebView, FormBridge> {
    // The form counts as shown once a WebView is the first child of flContent; the session's
    // webView is read only after that.
    waitFor { activity.findViewById<ViewGroup>(R.id.flContent)!!.getChildAt(0) is WebView }
    val webView = activity.hyperKycSession.webView
    // Robolectric never really loads the page, so onPageFinished is called by hand with the asset
    // URL. The tests then expect the activity to answer with webSDKFormModule.launch(true).
    shadowOf(webView).webViewClient.onPageFinished(webView, "file:///android_asset/web_form/index.html")
    return webView to shadowOf(webView).getJavascriptInterface("HyperKYCFormNative") as FormBridge
  }

  /** Picks [file] for the "doc" component through the type dialog and the system picker; returns the review. */
  private fun pick(activity: HKMainActivity, bridge: FormBridge, file: File): View = pick(activity, bridge, Uri.fromFile(file))

  private fun pick(activity: HKMainActivity, bridge: FormBridge, uri: Uri): View {
    // Calls the bridge as the page would for the "doc" component; the type dialog, tagged
    // supportedFiles, is expected to open first.
    bridge.pickFile("doc", """[{"type":"pdf"}]""")
    waitFor { activity.supportFragmentManager.findFragmentByTag("supportedFiles")?.view != null }
    val types = activity.supportFragmentManager.findFragmentByTag("supportedFiles")!!.requireView() as ViewGroup
    // Clicks the first row, the only one for a pdf-only list. This should start an
    // ACTION_GET_CONTENT picker for result, which the next lines check.
    types.getChildAt(0).performClick()
    waitFor { shadowOf(activity).peekNextStartedActivityForResult() != null }
    val picker = shadowOf(activity).nextStartedActivityForResult.intent
    assertEquals(Intent.ACTION_GET_CONTENT, picker.action)
    // Hands the URI back as the user's choice; the activity is then expected to open the
    // formFilesReview dialog, whose view is returned.
    shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, Intent().setData(uri))
    waitFor { activity.supportFragmentManager.findFragmentByTag("formFilesReview")?.view != null }
    return (activity.supportFragmentManager.findFragmentByTag("formFilesReview") as DialogFragment).requireView()
  }

  @Test
  fun formPicksAFileAndItsSubmittedValuesAreTheModuleResult() {
    val activity = start(form)
    val (webView, bridge) = formPage(activity)
    // Once the page has finished, the launch call must be the last script evaluated, before
    // anything is picked.
    assertEquals("webSDKFormModule.launch(true);", shadowOf(webView).lastEvaluatedJavascript)
    assertTrue(bridge.getModule().contains("supportedFiles"))

    // The bytes only begin like a PDF, yet the review shows no error and exactly one file row.
    val review = pick(activity, bridge, File(dir, "id.pdf").apply { writeText("%PDF-1.4 not a real document") })
    assertEquals(View.GONE, review.findViewById<View>(R.id.tvError)!!.visibility)
    assertEquals(1, review.findViewById<RecyclerView>(R.id.rvFiles)!!.adapter!!.itemCount)
    // The PDF's row lists its pages (one here: the stand-in PDF renderer counts none), each an image row.
    waitFor { (review.findViewById<RecyclerView>(R.id.rvDocuments)?.childCount ?: 0) == 1 }
    // A PDF shows no single image. Its pages are rows in rvDocuments, each holding a
    // SubsamplingScaleImageView.
    assertEquals(View.GONE, review.findViewById<View>(R.id.ivImage)!!.visibility)
    assertTrue(review.findViewById<RecyclerView>(R.id.rvDocuments)!!.getChildAt(0).findViewById<View>(R.id.ivDocImage) is SubsamplingScaleImageView)
    // Closing the review hands the accepted file to the page: the last script becomes
    // onFilePicked("doc", ...) with the path of a copy at filesDir/hv/form, named after the
    // component id plus the extension.
    review.findViewById<View>(R.id.ivClose)!!.performClick()
    waitFor { shadowOf(webView).lastEvaluatedJavascript.startsWith("webSDKFormModule.onFilePicked(\"doc\"") }
    val copy = File(activity.filesDir, "hv/form/doc.pdf")
    assertTrue(shadowOf(webView).lastEvaluatedJavascript.contains(copy.path))

    // Submitting the page's values ends the form module, the only module here, so the workflow
    // finishes with the submitted name and status auto_approved in its result.
    bridge.submit("""{"name":"Ann","doc":"${copy.path}"}""")
    val json = result(activity)
    assertTrue(json, json.contains("Ann") && json.contains("\"status\":\"auto_approved\""))
  }

  /** A documents provider: its URIs name no file, their type says what they hold. */
  class Documents : ContentProvider() {
    override fun onCreate() = true
    /**
     * Every URI reports application/pdf, and its path ends in a bare id with no extension, so the
     * type can be learned only from here.
     */
    override fun getType(uri: Uri) = "application/pdf"
    /**
     * Each open writes a new temp file that starts with the PDF header and opens it read-only.
     */
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor = ParcelFileDescriptor.open(
      File.createTempFile("doc", null).apply { writeText("%PDF-1.4") }, ParcelFileDescriptor.MODE_READ_ONLY)
    /**
     * A null cursor: no display name or size can be read for these URIs.
     */
    override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?): Cursor? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun update(uri: Uri, values: ContentValues?, s: String?, a: Array<String>?) = 0
    override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
  }

  @Test
  fun fileFromADocumentsProviderIsTypedByItsMimeType() {
    val activity = start(form)
    val (_, bridge) = formPage(activity)
    // Registered under the authority the URI below uses, after the form page is ready and before
    // the pick.
    Robolectric.setupContentProvider(Documents::class.java, "documents.test")
    val review = pick(activity, bridge, Uri.parse("content://documents.test/document/42"))
    // The review shows no error even though nothing in the URI names a file type.
    assertEquals(View.GONE, review.findViewById<View>(R.id.tvError)!!.visibility)
  }

  @Test
  fun fileOfAnotherTypeShowsItsErrorAndIsNotHandedToTheForm() {
    val activity = start(form)
    val (webView, bridge) = formPage(activity)
    // A .png file holding three arbitrary bytes, offered to a component that takes only pdf.
    val review = pick(activity, bridge, File(dir, "photo.png").apply { writeBytes(byteArrayOf(1, 2, 3)) })
    val error = review.findViewById<android.widget.TextView>(R.id.tvError)!!
    assertEquals(View.VISIBLE, error.visibility)
    assertEquals("Only pdf files are accepted", error.text.toString())
    review.findViewById<View>(R.id.ivClose)!!.performClick()
    // Idles the main looper, so any script the close would post has run before the checks below.
    shadowOf(Looper.getMainLooper()).idle()
    // The last script is still the launch call, so nothing reached the page, and no copy exists
    // under hv/form.
    assertEquals("webSDKFormModule.launch(true);", shadowOf(webView).lastEvaluatedJavascript)
    assertFalse(File(activity.filesDir, "hv/form/doc.png").exists())
  }

  @Test
  fun countryPickerSearchesFetchedCountriesAndReturnsTheChosenOne() {
    // The list the picker is expected to fetch from the server; both rows must be shown before the
    // search.
    dir.resolve("countries.json").writeText("""[{"id":"in","name":"India"},{"id":"ke","name":"Kenya"}]""")
    val activity = start("""{"id":"country","type":"countryPicker"}""")
    val list = { activity.findViewById<RecyclerView>(R.id.rvCountries) }
    waitFor { (list()?.childCount ?: 0) == 2 }
    val continueButton = activity.findViewById<View>(R.id.btnContinue)!!
    // Continue stays disabled until a row is chosen.
    assertFalse(continueButton.isEnabled)
    // "ken" must leave only Kenya. It is not in the id "ke" and differs from "Kenya" in case, so
    // the test expects names to match case-insensitively.
    activity.findViewById<android.widget.EditText>(R.id.etSearch)!!.setText("ken")
    waitFor { list()!!.childCount == 1 }
    list()!!.getChildAt(0).performClick()
    assertTrue(continueButton.isEnabled)
    // Continue ends the workflow; the result and the view model's selectedCountry both hold ke.
    continueButton.performClick()
    val json = result(activity)
    assertTrue(json, json.contains("ke") && json.contains("Kenya"))
    assertEquals("ke", activity.viewModel.selectedCountry?.id)
  }

  @Test
  fun blocksViewShowsOnlyANonBlankError() {
    // The application context is wrapped in a Material Components theme for the Material views
    // built on it.
    val context = android.view.ContextThemeWrapper(RuntimeEnvironment.getApplication(), com.google.android.material.R.style.Theme_MaterialComponents_Light)
    val blocks = BlocksView(context, Robolectric.buildAttributeSet().build()).apply {
      // A number-only block input. The container and errorTextView are set by hand before any
      // error is.
      blocksContainer = BlocksContainer(context, BlocksContainerConfig(BlockEditTextConfig(true, InputType.TYPE_CLASS_NUMBER),
        BlockItemViewConfig("#000000", 16, null, "#0000FF"), 4, 1, 40, 40, null))
      errorTextView = MaterialTextView(context)
    }
    blocks.error = "Wrong code"
    assertEquals(View.VISIBLE, blocks.errorTextView.visibility)
    assertEquals("Wrong code", blocks.errorTextView.text.toString())
    // A whitespace-only error hides the text view, so blank is judged after trimming, not only for
    // an empty string.
    blocks.error = " "
    assertEquals(View.GONE, blocks.errorTextView.visibility)
  }
}
