/*
 * Shows a circular camera preview for face capture. A camera view is sized to a square of the
 * configured diameter, the drawing is clipped to a circle, and a progress ring and a tap-to-focus
 * crosshair sit on top. Preview frames from cameraCallback are wrapped in FrameProperties and
 * passed to MLKitFaceHelper, which reports back through setFaceDetectionState; that state is
 * published on uiStateFlow and also colours the ring. The canCapture flag allows one picture at a
 * time and is set again once the save finishes or the capture fails. stopCamera removes the
 * lifecycle observer, stops the camera, then polls until the camera is released before tearing
 * down detection and the view.
 */
package co.belrabex.hypersnapsdk.components.camera

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.hardware.Camera
import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.findViewTreeLifecycleOwner

import co.belrabex.hypersnapsdk.CircularProgressBar
import co.belrabex.hypersnapsdk.CrossHairView
import co.belrabex.hypersnapsdk.FrameProperties
import co.belrabex.hypersnapsdk.R
import co.belrabex.hypersnapsdk.components.camera.model.FaceStateUIFlow
import co.belrabex.hypersnapsdk.components.camera.model.HVCamConfig
import co.belrabex.hypersnapsdk.helpers.HVCameraHelper
import co.belrabex.hypersnapsdk.helpers.SaveBitmapAsync
import co.belrabex.hypersnapsdk.helpers.face.FaceConstants.FaceDetectionState
import co.belrabex.hypersnapsdk.helpers.face.FaceDetectionListener
import co.belrabex.hypersnapsdk.helpers.face.FaceViewListener
import co.belrabex.hypersnapsdk.helpers.face.MLKitFaceHelper
import co.belrabex.hypersnapsdk.objects.HVFaceConfig
import co.belrabex.hypersnapsdk.utils.AppConstants
import co.belrabex.hypersnapsdk.utils.HVLogUtils
import co.belrabex.hypersnapsdk.utils.Utils
import co.belrabex.hypersnapsdk.utils.threading.ThreadExecutor

import cameraview.CameraEventListener
import cameraview.CameraView

import cameraengine.CameraHelper

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

import java.io.File
import kotlin.math.abs

/**
 * Implements both FaceViewListener and FaceDetectionListener, so init registers this one object
 * with MLKitFaceHelper.setConfig for both roles: it supplies the view geometry and it receives
 * detection state.
 */
class HVFacePreview(context: Context, config: HVCamConfig, lifeCycleScope: CoroutineScope) :
    ConstraintLayout(context), DefaultLifecycleObserver, FaceViewListener, FaceDetectionListener {

    private lateinit var cameraView: CameraView
    private lateinit var camConfig: HVCamConfig
    private lateinit var crossHairView: CrossHairView
    private lateinit var clipPath: Path
    private var lifeCycleScope: CoroutineScope
    /**
     * Set to true only after the camera is seen released and teardown has run; it is never reset,
     * so later waitForCameraClose calls on this instance return at once.
     */
    private var isCheckingCameraClose: Boolean = false
    private lateinit var progressBar: CircularProgressBar
    private val logTag = "HVFacePreview"
    private var faceDetectionState: FaceDetectionState =
        FaceDetectionState.FACE_NOT_DETECTED

    /**
     * Capture gate: clickPicture clears it, and it is set again only in the save callback of
     * onPictureReady or in onPictureFailed.
     */
    private var canCapture = true

    private var lifecycleOwner: LifecycleOwner? = null

    /**
     * Starts as null and is set to Detected, NotDetected or FaceCapture by the detection and
     * capture paths.
     */
    private val _uiStateFlow = MutableStateFlow<FaceStateUIFlow?>(null)
    val uiStateFlow: StateFlow<FaceStateUIFlow?>
        get() = _uiStateFlow

    /**
     * Finger-down position, compared on finger-up to tell a tap from a drag.
     */
    private var touchDownX = 0f
    private var touchDownY = 0f
    /**
     * Zero until onViewDimensionChange reports the real size; used to turn normalized focus
     * coordinates into pixels and back.
     */
    private var viewHeight = 0
    private var viewWidth = 0

    private val cameraClosePollDelayMs = 20L

    private fun initialize(context: Context) {
        HVLogUtils.d(logTag, "initialize() called with: context = $context")
        HVCameraHelper.enableCameraParameters(context, camConfig.useBackCamera, false)

        CameraHelper.setContinuousFocus(true)
        CameraHelper.setTapToFocus(true)

        // Cloning the current constraints first means applyTo changes only the camera view's size
        // and leaves the other children's constraints as they were.
        val params = ConstraintSet()
        params.clone(this)

        progressBar = CircularProgressBar(context)

        progressBar.id = R.id.hv_circular_bar
        progressBar.setDiameter(camConfig.diameter)
        progressBar.setProgress(100)
        progressBar.setMaxProgress(100)

        cameraView = CameraView.getInstance(
            context, cameraCallback, !camConfig.useBackCamera
        )

        cameraView.setup()
        cameraView.id = R.id.hv_camera_view
        cameraView.setContentDescription("hvFacePreview")
        // When this callback fires, the crosshair is placed back at the centre of the view, with
        // the autofocus flag false.
        cameraView.setSensorCallback {
            crossHairView.showAt((viewWidth / 2).toFloat(), (viewHeight / 2).toFloat(), false)
        }

        addView(cameraView)

        // The camera view is a diameter × diameter square, and dispatchDraw cuts it down to the
        // inscribed circle.
        params.constrainWidth(
            cameraView.id, camConfig.diameter
        )

        params.constrainHeight(
            cameraView.id, camConfig.diameter
        )

        params.applyTo(this)

        cameraView.bringToFront()

        addCrossHairView(context)
        adjustCrossHairView()

        // Started only after addCrossHairView, because the sensor callback and showCrossHair both
        // touch the lateinit crossHairView.
        cameraView.start()

        invalidate()
    }

    private fun findLifecycleOwner(view: View): LifecycleOwner? = view.findViewTreeLifecycleOwner()

    /**
     * Each pass rebuilds a circle centred on the view with radius diameter/2 (integer division, so
     * 601 gives 300). It clips the canvas to that circle and clears the circle's pixels with
     * CLEAR, then draws the children inside the clip, so nothing shows outside the circle. For
     * example, an 800×800 view with diameter 600 gives a circle at (400, 400) with radius 300.
     */
    override fun dispatchDraw(canvas: Canvas) {
        HVLogUtils.d(logTag, "dispatchDraw() called with: canvas = $canvas")

        clipPath = Path().apply {
            val x = (width / 2).toFloat()
            val y = (height / 2).toFloat()
            val radius = (camConfig.diameter / 2).toFloat()
            addCircle(x, y, radius, Path.Direction.CW)
        }

        val paint = Paint().apply {
            isAntiAlias = true
            xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
        }

        canvas.run {
            clipPath(clipPath)
            drawPath(clipPath, paint)

        }
        super.dispatchDraw(canvas)
    }

    override fun getViewRadius(): Int =
        (camConfig.diameter / 2).also { HVLogUtils.d(logTag, "getViewRadius() returned: $it") }

    /**
     * Screen-space coordinates come from getLocationOnScreen; index 0 holds x and index 1 holds y.
     */
    override fun getViewX(): Float = IntArray(2).run {
        getLocationOnScreen(this)
        this[0].toFloat().also { HVLogUtils.d(logTag, "getViewX() returned: $it") }
    }

    override fun getViewY(): Float = IntArray(2).run {
        getLocationOnScreen(this)
        this[1].toFloat().also { HVLogUtils.d(logTag, "getViewY() returned: $it") }
    }

    override fun getViewYCenter(): Float {
        // Derived from the diameter, not from the view height. For example, a view top at 200 on
        // screen with diameter 600 gives 500.
        val center = getViewY() + camConfig.diameter / 2
        HVLogUtils.d(logTag, "getViewYCenter() returned: $center")
        return center
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        HVLogUtils.d(logTag, "onAttachedToWindow() called")
        // The parent check on the progress bar stops it being added a second time when the view is
        // detached and attached again, since it stays a child after detach.
        if (parent != null && progressBar.parent == null) {
            addView(progressBar)
            progressBar.invalidate()
        }
        // Looked up once attached, when the owner set on the window's root can be found, so that
        // pause and resume are forwarded to the camera.
        lifecycleOwner = findLifecycleOwner(this)
        lifecycleOwner?.lifecycle?.addObserver(this)
    }

    override fun onDetachedFromWindow() {
        // Without this, a detached view would keep starting and stopping the camera on lifecycle
        // events.
        lifecycleOwner?.lifecycle?.removeObserver(this)
        lifecycleOwner = null
        super.onDetachedFromWindow()
    }

    override fun onPause(owner: LifecycleOwner) {
        HVLogUtils.d(logTag, "onPause() called with: owner = $owner")
        cameraView.stop()
    }

    override fun onResume(owner: LifecycleOwner) {
        HVLogUtils.d(logTag, "onResume() called with: owner = $owner")
        cameraView.start()
    }

    override fun setFaceDetectionState(state: FaceDetectionState?) {
        // The update runs in lifeCycleScope instead of on the caller's thread. FACE_TOO_CLOSE and
        // MULTIPLE_FACES are treated the same as no face; null and any other state leave both the
        // flow and the ring colour unchanged.
        lifeCycleScope.launch {
            when (state) {
                FaceDetectionState.FACE_DETECTED -> {
                    _uiStateFlow.value = FaceStateUIFlow.Detected
                    progressBar.setProgressColor(resources.getColor(R.color.face_capture_circle_success))
                }

                FaceDetectionState.FACE_NOT_DETECTED, FaceDetectionState.FACE_TOO_CLOSE, FaceDetectionState.MULTIPLE_FACES -> {
                    _uiStateFlow.value = FaceStateUIFlow.NotDetected
                    progressBar.setProgressColor(resources.getColor(R.color.face_capture_circle_failure))
                }

                else -> {}
            }
        }
    }

    fun clickPicture() {
        HVLogUtils.d(logTag, "clickPicture() called")
        // A second call made before the picture is ready or has failed is ignored.
        if (!canCapture) return
        canCapture = false
        cameraView.takePicture(null)
    }

    fun startCamera() {
        HVLogUtils.d(logTag, "startCamera() called")
        cameraView.start()
    }

    /**
     * The observer is removed first, so a later onResume cannot restart a camera that is being
     * shut down. The function returns true right after the first release check; if the camera is
     * not released yet, teardown happens later on the main looper.
     */
    suspend fun stopCamera() : Boolean {
        HVLogUtils.d(logTag, "stopCamera() called")
        lifecycleOwner?.lifecycle?.removeObserver(this)
        lifecycleOwner = null
        cameraView.release()
        cameraView.stop()
        waitForCameraClose()
        return true
    }

    private fun processFrame(properties: FrameProperties) {
        MLKitFaceHelper.get().processFrame(properties)
    }

    /**
     * Must stay declared above the init block. Property initializers and init blocks run in
     * textual order, and initialize passes this object to CameraView.getInstance.
     */
    private val cameraCallback = object : CameraEventListener {
        override fun onCamerasFound(cameras: Int) {
        }

        override fun onFlashOn() {

        }

        override fun onFlashTorchOn() {

        }

        override fun onFlashOff() {

        }

        override fun setScreenFlashOn() {

        }

        override fun setScreenFlashOff() {

        }

        override fun onFlashAuto() {

        }

        override fun onFlashNull() {

        }

        override fun flashScreen() {}

        override fun onFaceDetection(aryFaces: Array<Camera.Face>) {
        }

        override fun onNewPreviewFrame(
            data: ByteArray?,
            width: Int,
            height: Int,
            format: Int,
            displayOrientation: Int,
            rgbData: ByteArray
        ) {
            // The view size is given as the diameter square, not the frame size, and timing is
            // always 0. The front-camera flag is the inverse of useBackCamera.
            val frameProperties = FrameProperties(
                width = width,
                height = height,
                cameraViewWidth = camConfig.diameter,
                cameraViewHeight = camConfig.diameter,
                timing = 0,
                format = format,
                rotation = displayOrientation,
                yuvData = data,
                rgbData = rgbData,
                referenceSdkCardsBBox = null,
                isFrontCamera = !camConfig.useBackCamera,
                isBarcode = false,
            )
            processFrame(frameProperties)
        }

        override fun onReady() {
            // The preview is started only once the camera reports it is ready.
            cameraView.startPreview()
        }

        override fun getVideoFilename(): String = "FD_" + System.currentTimeMillis() + ".mp4"

        override fun getPhotoFilename(): String = "FD_" + System.currentTimeMillis() + ".jpg"

        // The folder is "hv" under the app's private files directory and is created if missing. If
        // building it throws, the exception is logged and the final !! throws NullPointerException
        // to the caller.
        override fun getPhotoDirectory(): File {
            HVLogUtils.d(logTag, "getPhotoDirectory() called")
            var folder: File? = null
            try {
                folder = File(
                    context.filesDir, "hv"
                )
                if (!folder.exists()) folder.mkdirs()
            } catch (e: Exception) {
                HVLogUtils.e(logTag, "getPhotoDirectory(): exception = [" + Utils.getErrorMessage(e) + "]", e)
            }
            if (folder != null) {
                HVLogUtils.d(logTag, "getPhotoDirectory() returned with folder path: ${folder.path}")
            } else {
                HVLogUtils.d(logTag, "getPhotoDirectory() folder is null")
            }
            return folder!!
        }

        override fun getCurrentVideoLength(duration: Long) {}

        override fun getAspectRatio(): Int = 1

        override fun onPictureReady(pictureData: ByteArray) {
            // The file name is read once and reused for both saving and the published path,
            // because each call to getPhotoFilename produces a new timestamp.
            val pictureDir = photoFilename
            // The preview stays stopped while the bitmap is saved on the executor. The save
            // callback restarts it and sets canCapture again whether or not a path came back;
            // FaceCapture is published only when savedPath is non-null.
            cameraView.stop()
            ThreadExecutor.getInstance().execute(
                SaveBitmapAsync(
                    pictureData,
                    null,
                    null,
                    null,
                    photoDirectory.absolutePath,
                    pictureDir,
                    HVFaceConfig(),
                    ""
                ) { savedPath, flipBitmap, framesData ->
                    savedPath?.let {
                        _uiStateFlow.value =
                            FaceStateUIFlow.FaceCapture(
                                photoDirectory.absolutePath + "/" + pictureDir, it
                            )
                    }

                    cameraView.start()
                    canCapture = true
                })
        }

        override fun onPictureSaved(file: File?) {}

        override fun onVideoSaved(file: File?) {}

        override fun isShouldCaptureHighResolutionImage(): Boolean = false

        override fun getPreviewMegapixels(): Float = camConfig.previewMegaPixel

        override fun getPictureMegapixels(): Float = camConfig.pictureMegaPixel

        override fun showCrossHair(x: Float, y: Float, isFromAutoFocus: Boolean) {
            // Posted to the main looper because it changes a view. When both x and y are
            // non-positive, the crosshair goes to the centre. Otherwise x and y are treated as
            // fractions of the view size; for example, x = 0.25 with viewWidth 800 places it at
            // 200.
            Handler(Looper.getMainLooper()).post {
                if (x <= 0 && y <= 0) {
                    crossHairView.showAt(
                        (viewWidth / 2).toFloat(), (viewHeight / 2).toFloat(), isFromAutoFocus
                    )
                } else {
                    crossHairView.showAt(
                        x * viewWidth, y * viewHeight, isFromAutoFocus
                    )
                }
            }
        }

        override fun onViewDimensionChange(width: Int, height: Int) {
            HVLogUtils.d(logTag, "onViewDimensionChange() called with: width = $width, height = $height")
            // The stored size scales taps, focus points and crosshair positions from here on.
            this@HVFacePreview.viewHeight = height
            this@HVFacePreview.viewWidth = width
            adjustCrossHairView()
            cameraView.invalidate()
        }

        override fun onLayoutChange() {}
        override fun onFilterMode(filterId: Int, filterName: String?) {}

        override fun onCameraFlipCallback() {}

        override fun onPictureSizeSet(width: Int, height: Int) {
        }

        override fun onPictureFailed() {
            HVLogUtils.d(logTag, "onPictureFailed() called")
            // Sets the capture gate again and restarts the preview so another capture can be
            // tried.
            canCapture = true
            cameraView.start()
        }

        override fun onPictureTaken() {
        }

        override fun zoomMaxLevel(zoomMax: Int) {
            HVLogUtils.d(logTag, "zoomMaxLevel() called with: zoomMax = $zoomMax")
            // The reported zoomMax is only logged. Zoom is set to a fixed factor for the chosen
            // camera, or turned off completely when shouldZoomPreview is false.
            if (camConfig.shouldZoomPreview) {
                if (camConfig.useBackCamera) {
                    CameraHelper.setZoomFactor(AppConstants.ZOOM_FACTOR_BACK_CAM)
                } else {
                    CameraHelper.setZoomFactor(
                        AppConstants.ZOOM_FACTOR_FRONT_CAM
                    )
                }
            } else {
                CameraHelper.setZoomEnabled(false)
            }
        }
    }

    init {
        // camConfig must be set before initialize, which reads it throughout. The face helper is
        // configured before the camera starts sending frames.
        this.camConfig = config
        id = R.id.hv_face_preview
        this.lifeCycleScope = lifeCycleScope

        MLKitFaceHelper.get().setConfig(HVFaceConfig(), this, this)

        invalidate()
        setWillNotDraw(false)
        initialize(context)
    }

    // Polls until the camera is released, then tears down face detection and the camera view.
    private fun waitForCameraClose() {
        HVLogUtils.d(logTag, "waitForCameraClose() called")
        // Returns at once when isCheckingCameraClose is already set, so the teardown below runs at
        // most once per instance.
        if (isCheckingCameraClose) {
            HVLogUtils.d(logTag, "waitForCameraClose: already checking")
            return
        }
        if (CameraHelper.isCameraReleased()) {
            HVLogUtils.d(logTag, "waitForCameraClose: camera is released")
            isCheckingCameraClose = true
            MLKitFaceHelper.get().destroy()
            cameraView.destroy()
        } else {
            HVLogUtils.d(logTag, "waitForCameraClose: camera is not released")
            // Checks again every 20 ms with no limit. For example, if release is seen only after
            // 50 ms, the checks run at 0, 20, 40 and 60 ms, and teardown happens at the 60 ms
            // check.
            Handler(Looper.getMainLooper()).postDelayed({
                waitForCameraClose()
            }, cameraClosePollDelayMs)
        }
    }

    private fun addCrossHairView(context: Context) {
        HVLogUtils.d(logTag, "addCrossHairView() called with: context = $context")
        crossHairView = CrossHairView(context)
        crossHairView.id = R.id.hv_crosshair
        removeView(crossHairView)
        addView(crossHairView)
        // The crosshair is shown only for the back camera; with the front camera it is GONE, but
        // taps still trigger focus.
        if (camConfig.useBackCamera) {
            crossHairView.visibility = View.VISIBLE
        } else {
            crossHairView.visibility = View.GONE
        }

        setOnTouchListener { _, event: MotionEvent ->
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    touchDownX = event.x
                    touchDownY = event.y
                }

                // A tap counts only if the finger moved less than 20 px on each axis. Focus takes
                // normalized coordinates; for example, a tap at (200, 600) on an 800×800 view
                // calls focusAt(0.25, 0.75).
                MotionEvent.ACTION_UP -> if (abs(event.x - touchDownX) < 20 && abs(event.y - touchDownY) < 20) {
                    crossHairView.showAt(
                        event.x,
                        event.y,
                        false
                    )

                    cameraView.focusAt(
                        event.x / viewWidth,
                        event.y / viewHeight,
                        null
                    )
                }
            }
            // Returning true consumes every touch event that reaches this view.
            true
        }
    }

    private fun adjustCrossHairView() {
        HVLogUtils.d(logTag, "adjustCrossHairView() called")
        // Only the back camera uses the crosshair, so there is nothing to resize for the front
        // camera.
        if (!camConfig.useBackCamera) {
            return
        }
        // Sized to the size last reported by onViewDimensionChange, which is zero until the first
        // report, and aligned with the camera view's position.
        crossHairView.layoutParams.height = viewHeight
        crossHairView.layoutParams.width = viewWidth
        crossHairView.x = cameraView.x
        crossHairView.y = cameraView.y
        crossHairView.requestLayout()
        requestLayout()
    }
}
