package co.belrabex.hyperkyc.ui.form

import android.net.Uri
import co.belrabex.hyperkyc.PickedFileValidityComparator
import co.belrabex.hyperkyc.ui.form.models.PickedFile
import org.junit.Assert.assertEquals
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
    val sorted = listOf(ok, noUri, bad).sortedWith(PickedFileValidityComparator())
    assertEquals(listOf(noUri, bad, ok), sorted)
  }
}
