/*
 * Checks two picked-file rules without any activity. PickedFileValidityComparator puts files with
 * no URI or with an error before valid ones. PdfPageCountSuspend never calls its callback for a
 * pdf with no local copy and throws NotImplementedError for other extensions.
 */
package co.belrabex.hyperkyc.ui.form

import android.net.Uri
import co.belrabex.hyperkyc.PdfPageCountSuspend
import co.belrabex.hyperkyc.PickedFileValidityComparator
import co.belrabex.hyperkyc.ui.form.models.PickedFile
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PickedFileRulesTest {

  @Test
  fun invalidFilesSortBeforeValidOnes() {
    val ok = PickedFile(Uri.parse("content://f/1"), extension = "pdf")
    val noUri = PickedFile(null, extension = "pdf")
    val bad = PickedFile(Uri.parse("content://f/2"), extension = "pdf", error = "too large")
    // ok, noUri, bad comes out as noUri, bad, ok. sortedWith is stable, so the two invalid files
    // keep their input order.
    val sorted = listOf(ok, noUri, bad).sortedWith(PickedFileValidityComparator())
    assertEquals(listOf(noUri, bad, ok), sorted)
  }

  @Test
  fun pdfWithoutLocalCopyGivesNoPagesAndOtherTypesAreNotSupported() = runBlocking {
    var pages: List<PickedFile>? = null
    PdfPageCountSuspend(PickedFile(extension = "pdf")) { list, _ -> pages = list }
    assertNull(pages)
    assertThrows(NotImplementedError::class.java) { runBlocking { PdfPageCountSuspend(PickedFile(extension = "png")) { _, _ -> } } }
    // assertThrows returns the exception, so Unit is needed to make runBlocking, and with it the
    // test, return Unit as JUnit requires.
    Unit
  }
}
