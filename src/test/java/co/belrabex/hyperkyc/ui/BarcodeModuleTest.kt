/*
 * Drives HKMainActivity through a one-module barcode workflow served by a local WorkflowServer,
 * with the camera fed a generated PNG. qrImage draws the code. scan writes the workflow file,
 * points the app at the server and the image through system properties, runs the activity and
 * parses the result file. The two tests check the outcome for a readable code and for a blank
 * image.
 */
package co.belrabex.hyperkyc.ui

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import co.belrabex.hyperkyc.data.models.HyperKycConfig
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import java.io.File
import java.nio.file.Files
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import workflowserver.WorkflowServer

/** A PNG that the camera sees: the QR code of [text], or a blank image when it is null. */
fun qrImage(text: String?): File {
    val bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.WHITE) }
    // The bit matrix is requested at 200 by 200, the bitmap's own size, so each set bit maps one
    // to one onto a pixel turned black.
    if (text != null) QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200).let { m ->
        for (x in 0 until 200) for (y in 0 until 200) if (m[x, y]) bitmap.setPixel(x, y, Color.BLACK)
    }
    return File.createTempFile("code", ".png").apply { outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) } }
}

/** The barcode module inside a workflow that HKMainActivity runs; the camera sees an image file. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class BarcodeModuleTest {
  /**
   * JUnit builds a new instance for each test, so each test gets its own directory and its own
   * running server.
   */
  private val dir = Files.createTempDirectory("wf").toFile()
  private val server = WorkflowServer(dir).start()

  @After fun stop() = server.stop()

  private fun scan(code: String?): JSONObject {
    // The file name matches the config's workflowId wf_bc, which is how the server finds this
    // workflow.
    dir.resolve("wf_bc.json").writeText("""{"modules":[{"id":"bc1","type":"barcode"}]}""")
    System.setProperty("hyperkyc.workflowServer", server.url)
    System.setProperty("cameraview.image", qrImage(code).path)
    val intent = Intent(RuntimeEnvironment.getApplication(), HKMainActivity::class.java).putExtra(HyperKycConfig.EXTRA,
      HyperKycConfig(appId = "app", appKey = "key", workflowId = "wf_bc", transactionId = "t1"))
    val activity = Robolectric.buildActivity(HKMainActivity::class.java, intent).setup().get()
    // Each of the 200 rounds idles the main looper and sleeps 20 ms unless the activity is already
    // finishing, so the wait is bounded at roughly 4 s plus idle time.
    repeat(200) { if (activity.isFinishing) return@repeat; shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }
    return JSONObject(resultJson(activity))
  }

  @Test
  fun scannedCodeBecomesTheModuleResult() {
    val result = scan("ID-4711")
    assertEquals("auto_approved", result.getString("status"))
    // The module's entry under extras is itself a JSON string, so it is parsed a second time to
    // read the scanned text from its qr field.
    assertEquals("ID-4711", JSONObject(result.getJSONObject("extras").getString("bc1")).getString("qr"))
  }

  @Test
  fun imageWithoutCodeEndsWithTheScannerError() {
    val result = scan(null)
    assertEquals("error", result.getString("status"))
    // A blank image yields no barcode, and the scanner's failure surfaces as status error with
    // errorCode 2.
    assertEquals(2, result.getInt("errorCode"))
  }
}
