/*
 * Runs after a face capture: it takes the capture's full image path and sets up a liveness upload
 * and then a face-match upload, each only when the view model enables that check. Each upload is
 * launched on a new MainScope switched to Dispatchers.IO, so invoke returns without waiting for
 * either request. The face-match form comes either from a default selfie pair or from the workflow
 * module's faceMatchParams, and both paths may write a base64 reference image into the view
 * model's requestParams. Debug messages go through logDebug, which tags them with the caller's
 * class name from logTag.
 */
package co.belrabex.hyperkyc

import android.app.Application
import android.os.Build
import co.belrabex.hypersnapsdk.components.camera.model.FaceStateUIFlow
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import app.logging.Logger
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import java.io.File

class VideoStatementUploadContinuation(
    val viewModel: VideoStatementViewModel,
    val faceStateUIFlow: FaceStateUIFlow,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Both calls read the same fullImageUri; a null URI is passed on as an empty path string.
        makeLivenessAPICall((faceStateUIFlow as FaceStateUIFlow.FaceCapture).fullImageUri ?: "")
        makeFaceMatchAPICall((faceStateUIFlow as FaceStateUIFlow.FaceCapture).fullImageUri ?: "")
    }

    private fun makeLivenessAPICall(imageUri: String) {
        logDebug("makeLivenessAPICall() called with: imageUri = $imageUri")
        if (!viewModel.isLivenessEnabled()) {
            return
        }
        val file = File(imageUri)
        // OkHttp's asRequestBody reads the file only when the request is written, so a missing
        // file shows up during the upload rather than here.
        val fileBody = file.asRequestBody("multipart/form-data".toMediaType())
        val body: MultipartBody =
            MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("image", file.name, fileBody).build()

        // The Job is not kept, so the caller cannot await or cancel this upload.
        MainScope().launch(Dispatchers.IO) {
            uploadLivenessImage(viewModel, body)
        }
    }

    private fun makeFaceMatchAPICall(imageUri: String) {
        logDebug("makeFaceMatchAPICall() called with: imageUri = $imageUri")
        if (!viewModel.isFaceMatchCheckEnabled()) {
            return
        }
        // Only "image" has a media type; the check on type further down ensures no other key
        // reaches the non-null lookups.
        val fileTypeToMediaType = mapOf(
            "image" to "image/jpeg"
        )

        val body: MultipartBody = MultipartBody.Builder().also {
            // Without faceMatchParams, the form holds type=selfie, the captured image as image1
            // and the view model's selfieImagePath as image2.
            if (viewModel.workflowModule.faceMatchParams == null) {
                it.addFormDataPart("type", "selfie")
                // The part's file name is the text after the last slash, so "/data/x/face.jpg"
                // gives "face.jpg", and a path with no slash is used whole.
                val selfieName = imageUri.substringAfterLast("/")
                val file = File(imageUri)
                val reqBody = file.asRequestBody(fileTypeToMediaType["image"]!!.toMediaType())
                it.addFormDataPart("image1", selfieName, reqBody)

                val selfieName2 = viewModel.selfieImagePath.substringAfterLast("/")
                val file2 = File(viewModel.selfieImagePath)
                val reqBody2 = file2.asRequestBody(fileTypeToMediaType["image"]!!.toMediaType())
                it.addFormDataPart("image2", selfieName2, reqBody2)

                // The requestParams "images" entry must be a mutable String map, because the
                // selfie is stored there as a JPEG data URI under REFERENCE_IMAGE.
                if (viewModel.isReferenceImageEnabled) {
                    (viewModel.requestParams["images"] as MutableMap<String, String>)["REFERENCE_IMAGE"] =
                        "data:image/jpeg;base64,${VideoStatementViewModel.encodeToBase64(viewModel.selfieImagePath)}"
                }
            } else {
                it.apply {
                    // map is used only for its side effects; each param splits into key, value and
                    // type, and parts are added in list order.
                    viewModel.workflowModule.faceMatchParams?.map { param ->
                        val (key, value, type) = param
                        setType(MultipartBody.FORM)
                        if (type == "string") {
                            addFormDataPart(key, value)
                        } else {
                            if (type != "image") {
                                TODO("unknown request param type $type")
                            }
                            // An empty value means the captured image is sent
                            var filePath = value
                            // For example, ("image1", "", "image") uploads the captured image,
                            // while ("image2", "/sdcard/ref.jpg", "image") uploads that file and,
                            // with reference images on, also stores it as REFERENCE_IMAGE, where a
                            // later such param overwrites an earlier one.
                            if (value.isEmpty()) {
                                filePath = imageUri
                            } else if (viewModel.isReferenceImageEnabled) {
                                (viewModel.requestParams["images"] as MutableMap<String, String>)["REFERENCE_IMAGE"] =
                                    "data:image/jpeg;base64,${VideoStatementViewModel.encodeToBase64(value)}"
                            }
                            val fileName = filePath.substringAfterLast("/")
                            val file = File(filePath)
                            // At this point type is "image", so the part is sent as image/jpeg.
                            addFormDataPart(key, fileName, file.asRequestBody(fileTypeToMediaType[type]!!.toMediaType()))
                        }
                    }
                }
            }
        }.build()

        MainScope().launch(Dispatchers.IO) {
            uploadFaceMatch(viewModel, body)
        }
    }

    private fun logDebug(message: String) {
        val level = Logger.LogLevel.DEBUG
        val logger = Logger.getInstance()
        val builder = StringBuilder().append(logTag()).append(" - ")
        // The fallback branch runs only when LogUtils.appendAndLog returns false.
        if (!LogUtils.appendAndLog(builder, message, " ", logger, level)) {
            // Any reflection failure yields an empty package name, which fails the package check
            // below.
            val packageName = runCatching {
                (Class.forName("android.app.AppGlobals").getMethod("getInitialApplication")
                    .invoke(null) as Application).packageName
            }.getOrDefault("")
            if (DebugFlags.isDebugEnabled() && packageName.contains("co.belrabex")) {
                // Only the tag is computed here; no platform log call follows
                logTag()
            }
        }
    }

    // Tag from the calling class name, cut to 23 characters below API 26
    private fun logTag(): String {
        // Falls back to VideoStatementViewModel's canonical name, then to "N/A".
        val element = StackTraceUtil.caller("Throwable().stackTrace") as StackTraceElement?
        var tag = element?.className?.substringAfterLast('.')
            ?: VideoStatementViewModel::class.java.canonicalName ?: "N/A"
        // All matches of the anonymous-suffix pattern are removed before the length cut, so the
        // cut applies to the stripped name.
        val matcher = AnonymousSuffixPattern.anonymousSuffix.matcher(tag)
        if (matcher.find()) {
            tag = matcher.replaceAll("")
        }
        // For example, a 30-character class name becomes its first 23 characters on API 25 but
        // stays whole on API 26 and above.
        if (tag.length > 23 && Build.VERSION.SDK_INT < 26) {
            tag = tag.substring(0, 23)
        }
        return tag
    }
}
