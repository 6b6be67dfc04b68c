/*
 * Builds rich-push image banners for the running default SDK instance and inspects the views they
 * set on the notification builder. A 4 by 2 PNG written to a temporary file feeds an image widget,
 * and a text widget supplies HTML header text; the same card is used for the collapsed and the
 * expanded template. Both views are inflated into a FrameLayout to check that the image view is
 * visible and that the header shows plain text. A template whose image file cannot be read makes
 * the expanded build return false.
 */
package richpush

import android.graphics.Bitmap
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.app.NotificationCompat
import app.core.SdkInstanceRegistry
import com.bramenia.R
import java.io.File
import java.time.Duration
import models.Card
import models.CollapsedTemplate
import models.ExpandedTemplate
import models.ImageWidget
import models.Template
import models.Widget
import notification.MetaData
import notification.NotificationPayload
import notification.PayloadSettings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import richpush.template.ImageBannerBuilder

@RunWith(RobolectricTestRunner::class)
class ImageBannerTest {
  private val app = RuntimeEnvironment.getApplication()

  @Test
  fun buildsCollapsedAndExpandedBannersForTheStartedInstance() {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    val sdk = SdkInstanceRegistry.getDefaultInstance()!!
    val image = File.createTempFile("banner", ".png").apply { deleteOnExit() }
    // The quality of 100 is ignored for PNG, which is lossless.
    image.outputStream().use { Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
    val widgets = listOf(ImageWidget(0, image.toURI().toString(), null, ImageView.ScaleType.CENTER_CROP),
      Widget(1, "text", "<b>Sale</b>", null))
    val template = Template(CollapsedTemplate(null, listOf(Card(0, widgets)), true),
      ExpandedTemplate(null, listOf(Card(0, widgets)), true), "darkGrey", null, null)
    val builder = NotificationCompat.Builder(app, "offers")
    // This builder is the one whose content views are read back after building.
    val meta = MetaData(NotificationPayload("c1", true, PayloadSettings(null)), builder, 7)
    val banner = ImageBannerBuilder(app, template, meta, sdk)
    assertTrue(banner.buildCollapsedImageBanner())
    assertTrue(banner.buildExpandedImageBannerText())
    val expanded = builder.bigContentView.apply(app, FrameLayout(app))
    assertEquals(View.VISIBLE, expanded.findViewById<View>(R.id.rp_center_crop_image)!!.visibility)
    // toString drops the bold markup, leaving "Sale".
    assertEquals("Sale", expanded.findViewById<TextView>(R.id.rp_header_text)!!.text.toString())
    assertTrue(builder.contentView.apply(app, FrameLayout(app)).findViewById<View>(R.id.rp_center_crop_image)!!.visibility == View.VISIBLE)
    // An image that can't be fetched leaves the state unbuilt.
    val broken = Template(null, ExpandedTemplate(null, listOf(Card(0, listOf(ImageWidget(0, "file:///none.png", null,
      ImageView.ScaleType.FIT_CENTER)))), true), "", null, null)
    assertFalse(ImageBannerBuilder(app, broken, meta, sdk).buildExpandedImageBanner())
  }
}
