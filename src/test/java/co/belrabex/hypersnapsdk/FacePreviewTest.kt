/*
 * Drives the face preview under Robolectric with native graphics. Each test draws a synthetic
 * camera frame into a temp JPEG and publishes its path in the cameraview.image system property
 * before the preview is built. It then attaches the preview to a fresh activity and pumps the main
 * looper until the preview's UI state flow holds a value. The first non-null state shows whether a
 * face was found. A capture is checked from a collector launched before clickPicture, because
 * later frame states overwrite the flow's value.
 */
package co.belrabex.hypersnapsdk

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Looper
import android.view.View
import androidx.activity.ComponentActivity
import androidx.lifecycle.lifecycleScope
import co.belrabex.hypersnapsdk.components.camera.HVFacePreview
import co.belrabex.hypersnapsdk.components.camera.model.FaceStateUIFlow
import co.belrabex.hypersnapsdk.components.camera.model.HVCamConfig
import java.io.File
import kotlinx.coroutines.launch
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** Writes a 200x200 grey image, with a skin-coloured oval when [face], as the camera's view. */
fun cameraImage(face: Boolean): File {
    // The 200 by 200 frame holds the oval's box, 60..140 across and 40..150 down, so the oval sits
    // near the centre at about (100, 95).
    val bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)
    Canvas(bitmap).apply {
        drawColor(Color.GRAY)
        if (face) drawOval(60f, 40f, 140f, 150f, Paint().apply { color = Color.rgb(224, 172, 140) })
    }
    // JPEG at quality 95 goes into a fresh temp file per call, so every preview built in a test
    // gets its own file path.
    return File.createTempFile("cam", ".jpg").apply { outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 95, it) } }
}

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class FacePreviewTest {
    private fun preview(face: Boolean): HVFacePreview {
        // Set before the activity and preview are created, so the path is already in place when
        // the preview is constructed.
        System.setProperty("cameraview.image", cameraImage(face).path)
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        return HVFacePreview(activity, HVCamConfig(diameter = 300), activity.lifecycleScope)
            .also { activity.setContentView(it) }
    }

    private fun idleUntil(done: () -> Boolean) {
        // Allows at most 100 rounds, each 100 ms of looper time plus a 20 ms real sleep. It
        // returns as soon as done() holds and never fails on its own, so a timeout shows up in the
        // assertion that follows.
        repeat(100) { if (done()) return; shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(20) }
    }

    @Test
    fun faceInViewIsDetectedAndCapturedWithItsCrop() {
        val preview = preview(face = true)
        idleUntil { preview.uiStateFlow.value != null }
        assertEquals(FaceStateUIFlow.Detected, preview.uiStateFlow.value)

        // Frames resume after the capture, so the capture is read from the collected states.
        val seen = mutableListOf<FaceStateUIFlow?>()
        (preview.context as ComponentActivity).lifecycleScope.launch { preview.uiStateFlow.collect { seen += it } }
        preview.clickPicture()
        idleUntil { seen.any { it is FaceStateUIFlow.FaceCapture } }
        val capture = seen.filterIsInstance<FaceStateUIFlow.FaceCapture>().first()
        // fullImageUri is opened directly with File, so it is expected to be a plain file path
        // rather than a content URI.
        assertTrue(File(capture.fullImageUri!!).exists())
        assertTrue(capture.cropImageUri!!.endsWith("_face.jpg"))
    }

    @Test
    fun previewShownAgainAfterItsViewWasReplacedStillDetects() {
        val preview = preview(face = true)
        val activity = preview.context as ComponentActivity
        // Replacing the content with a plain View detaches the preview, and setting it back
        // reattaches it. Detection therefore has to resume after a reattach for the flow to fill.
        activity.setContentView(View(activity))
        activity.setContentView(preview)
        idleUntil { preview.uiStateFlow.value != null }
        assertEquals(FaceStateUIFlow.Detected, preview.uiStateFlow.value)
    }

    @Test
    fun emptyViewReportsNoFace() {
        val preview = preview(face = false)
        idleUntil { preview.uiStateFlow.value != null }
        // A grey-only frame must settle to NotDetected rather than leave the flow at null.
        assertEquals(FaceStateUIFlow.NotDetected, preview.uiStateFlow.value)
    }
}
