/*
 * Turns SDK callbacks for selfie capture, document capture, camera permission, sessions and
 * network calls into analytics payloads and hands them to DataRepository for posting. Each track
 * method builds a small property map and passes it, with an event name and a kind (face, document,
 * network or null), to the shared push method. That method copies the map and has
 * getDefaultProperties2 gather SDK, device and OS properties on a single background thread. The
 * result comes back on the main looper to enrichAndPostEvent, which merges everything, fills the
 * common and event blocks without overwriting caller values, and posts only when the internal
 * config allows it. One instance is created lazily by getInstance, and it keeps the context and
 * appId from the first call.
 */
package co.belrabex.hypersnapsdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import co.belrabex.hypersnapsdk.data.DataRepository;
import co.belrabex.hypersnapsdk.helpers.HVGenericCallback;
import co.belrabex.hypersnapsdk.helpers.SDKInternalConfig;
import co.belrabex.hypersnapsdk.helpers.SPHelper;
import co.belrabex.hypersnapsdk.helpers.TimingUtils;
import co.belrabex.hypersnapsdk.model.LivenessResponse;
import co.belrabex.hypersnapsdk.objects.ExternalConfigs;
import co.belrabex.hypersnapsdk.objects.HVDocConfig;
import co.belrabex.hypersnapsdk.objects.HVError;
import co.belrabex.hypersnapsdk.objects.HVFaceConfig;
import co.belrabex.hypersnapsdk.objects.HVResponse;
import co.belrabex.hypersnapsdk.utils.AppConstants;
import co.belrabex.hypersnapsdk.utils.DeviceExtensionsKt;
import co.belrabex.hypersnapsdk.utils.HVLogUtils;
import co.belrabex.hypersnapsdk.utils.Utils;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AnalyticsTracker implements AnalyticsListener{

    /**
     * Event kinds matched by the switch in enrichAndPostEvent. Face events gain camera and
     * face-detection fields and document events gain camera fields only. Network events and a null
     * kind gain neither.
     */
    private static final String FaceEvent = "FaceEvent";
    private static final String DocEvent = "DocEvent";
    private static final String NetworkEvent = "NetworkEvent";

    /**
     * Created lazily by getInstance. Once set, the same object is returned for every later call,
     * whatever arguments that call passes.
     */
    private static AnalyticsTracker instance;
    /**
     * One worker thread runs the default-property collection for every event. Collections
     * therefore run one at a time, in the order the events were pushed.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Bound to the main looper. Collected properties are posted here, so enrichment and the call
     * to DataRepository run on the main thread, in the order the executor finished collecting.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Read when building device and OS properties, and passed to DataRepository when an event is
     * posted.
     */
    private final Context context;
    /**
     * Passed to DataRepository.postAnalyticsData. The common block of each payload takes its appId
     * from the HyperSnapSDK config instead, so the two values come from different sources.
     */
    private final String appId;


    private AnalyticsTracker(Context context,String appId) {
        this.context = context;
        this.appId = appId;
    }


    /**
     * Builds the nested sdk block from the external metadata map and the current HyperSnapSDK
     * config. It runs on the executor thread through collectSystemProperties and reads the config
     * afresh for every event, so config changes show up in later events.
     */
    private Map<String, Object> getSdkProperties() {
        Map<String, Object> properties = new HashMap<>();
        ExternalConfigs ex = HyperSnapSDK.getInstance().getHyperSnapSDKConfig().getExternalConfigs();
        // With no external configs, the version, hyperkycVersion and type keys are absent from the
        // block rather than present with null values.
        if(ex!=null){
            HashMap<String, String> metadataMap = ex.getMetadataMap();
            for(String key: metadataMap.keySet()){
                // Keys are compared in lower case, so a metadata key SDK-Version still lands under
                // version, and keys matching none of the three cases are dropped. If two keys
                // differ only in case, the one iterated last overwrites the other.
                switch (key.toLowerCase()){
                    case "sdk-version":
                        properties.put("version", metadataMap.get(key));
                        break;
                    case "hv_hk_sdk_version":
                        properties.put("hyperkycVersion", metadataMap.get(key));
                        break;
                    case "sdk-type":
                        properties.put("type", metadataMap.get(key));
                        break;
                }
            }
        }
        // A fixed version string, set whatever the metadata map holds under sdk-version.
        properties.put("hypersnapVersion", "7.2.3");
        properties.put("shouldEnableSslPinning", HyperSnapSDK.getInstance().getHyperSnapSDKConfig().isShouldEnableSSLPinning());
        properties.put("shouldUseSignature", HyperSnapSDK.getInstance().getHyperSnapSDKConfig().isShouldUseSignature());
        properties.put("shouldLogOnlyErrors", HyperSnapSDK.getInstance().getHyperSnapSDKConfig().isShouldLogOnlyErrors());
        properties.put("shouldReturnRawResponse", HyperSnapSDK.getInstance().getHyperSnapSDKConfig().isShouldReturnRawResponse());
        properties.put("shouldUseSensorBiometrics", HyperSnapSDK.getInstance().getHyperSnapSDKConfig().isShouldUseSensorBiometrics());
        properties.put("shouldUseLocation", HyperSnapSDK.getInstance().getHyperSnapSDKConfig().isShouldUseLocation());
        properties.put("connectTimeOut", HyperSnapSDK.getInstance().getHyperSnapSDKConfig().getConnectTimeOut());
        properties.put("readTimeOut", HyperSnapSDK.getInstance().getHyperSnapSDKConfig().getReadTimeOut());
        properties.put("writeTimeOut", HyperSnapSDK.getInstance().getHyperSnapSDKConfig().getWriteTimeOut());
        // The region enum is stored by its constant name, not by its ordinal or a display string.
        properties.put("region", HyperSnapSDK.getInstance().getHyperSnapSDKConfig().getHyperSnapRegion().name());
        return properties;
    }

    /**
     * Returns the text after the last dot, for example jpg for a path ending photo.jpg. With no
     * dot, lastIndexOf gives -1, so substring(0) returns the whole string. A null uri throws
     * inside the try, the exception goes to Utils.getErrorMessage, and null is returned, which is
     * then stored as the format value.
     */
    private String getFileExtension(String uri) {
        String extension = null;
        try {
            extension = uri.substring(uri.lastIndexOf(".") + 1);
        }catch (Exception e){
            Utils.getErrorMessage(e);
        }
        return extension;
    }

    /**
     * Measures the image by decoding the file and re-encoding it as JPEG at quality 100. The
     * figure is the size of that re-encoding, not the file on disk. For 51200 encoded bytes it
     * returns 50.0 KB, using floating division with a space before KB. If the file cannot be
     * decoded, decodeFile gives null, compress throws, and null is returned.
     */
    private String getImageSize(String uri) {
        String imageSizeKb = null;
        try {
            Bitmap bitmap = BitmapFactory.decodeFile(uri);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            long sizeInLong = stream.toByteArray().length;
            imageSizeKb = (double) sizeInLong / 1024 + " KB";
        }catch (Exception e){
            Utils.getErrorMessage(e);
        }
        return imageSizeKb;
    }


    /**
     * Uses the file length on disk with integer division. For example, 1536 bytes gives 1KB,
     * written with no space, and a missing file, whose length reads as 0, gives 0KB.
     */
    private String getVideoSize(String uri) {
        File file = new File(uri);
        long length = file.length();
        String extension = length / 1024 + "KB";
        return extension;
    }



    /**
     * No event is sent for this callback. The same holds for every other override here whose body
     * is empty.
     */
    @Override
    public void onSelfieScreenNoop() {

    }

    @Override
    public void trackSelfieCameraOpened() {
        // Events without extra data pass null. The push method turns null into an empty map, and
        // that map still receives the common and event blocks.
        pushRudderAnalyticsTrackEvent("Selfie - Camera Open", FaceEvent, null);
    }

    @Override
    public void trackDocCaptureBackPressed() {
        // Document kind, so the payload's event block gains cameraLevel and cameraType from
        // AppConstants.
        pushRudderAnalyticsTrackEvent("Document - Capture Screen Back Pressed", DocEvent, null);
    }

    @Override
    public void onDocScreenNoop() {

    }

    @Override
    public void trackDocReviewBackPressed() {
        pushRudderAnalyticsTrackEvent("Document - Review Screen Back Pressed", DocEvent, null);
    }

    @Override
    public void onDocReviewNoop() {

    }

    @Override
    public void trackDocCaptureLaunched() {
        trackEmpty("Document - Capture Screen Launched", DocEvent, null);
    }

    @Override
    public void onDocFlashNoop() {

    }

    @Override
    public void trackDocFlashClicked() {
        pushRudderAnalyticsTrackEvent("Document - Capture Flash Button Clicked", DocEvent, null);
    }

    @Override
    public void onSessionNoop() {

    }

    @Override
    public void trackSelfieRetakeLoadSuccess(long timeSpent) {
        Map<String, Object> properties = new HashMap<>();
        // Keys put directly into this map end up at the top level of the payload, beside common
        // and event, not inside the event block.
        properties.put("timeSpent", timeSpent);
        pushRudderAnalyticsTrackEvent("Selfie - Retake Screen Load Success", FaceEvent, properties);
    }

    @Override
    public void trackSelfieInstructionsLaunched() {
        trackEmpty("Selfie - Instructions Screen Launched", FaceEvent, null);
    }

    @Override
    public void trackSensorDataPostSuccessful() {
        // A null kind means enrichment adds only name and timestamp to the event block, with no
        // camera fields.
        pushRudderAnalyticsTrackEvent("Sensor Data Post Successful", null, null);
    }

    @Override
    public void trackSelfieCaptureLoadFailure(HVError error) {
        Map<String, Object> properties = new HashMap<>();
        // Error code and message are read directly from the argument, so error must not be null.
        // Both land at the top level of the payload.
        properties.put("errorCode", error.getErrorCode());
        properties.put("errorMessage", error.getErrorMessage());
        pushRudderAnalyticsTrackEvent("Selfie - Capture Screen Load Failure", FaceEvent, properties);
    }

    @Override
    public void trackSelfieInstructionsProceed(long timeSpent) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("timeSpent", timeSpent);
        pushRudderAnalyticsTrackEvent("Selfie - Instructions Screen Proceed Button Clicked", FaceEvent, properties);
    }

    @Override
    public void trackCameraPermissionRequested() {
        // No kind is given, so the payload carries no camera fields even though this concerns the
        // camera.
        pushRudderAnalyticsTrackEvent("Camera Permission Requested", null, null);
    }

    @Override
    public void trackSelfieFlipCamera() {
        // Face kind, so the event block gains cameraLevel, cameraType, faceDetectionEnabled and
        // faceDetectionProcessor.
        pushRudderAnalyticsTrackEvent("Selfie - Capture Flip Camera Button Clicked", FaceEvent, null);
    }

    @Override
    public void onSelfieCaptureNoop() {

    }

    @Override
    public void trackSelfieCaptureLaunched() {
        trackEmpty("Selfie - Capture Screen Launched", FaceEvent, null);
    }

    @Override
    public void onSelfieRetakeNoop() {

    }

    @Override
    public void trackDocRetakeBackPressed() {
        pushRudderAnalyticsTrackEvent("Document - Retake Screen Back Pressed", DocEvent, null);
    }

    @Override
    public void onSdkNoop() {

    }

    @Override
    public void trackSdkInitialised() {
        TimingUtils timingUtils = new TimingUtils();
        Map<String, Object> properties = new HashMap<>();
        properties.put("Initialisation Timestamp", timingUtils.getNowTime());
        properties.put("IP Address", Utils.getIPAddress(true));
        trackEmptyWithKind(UUID.randomUUID() + "_HyperSnapSDKInitialised", "HyperSnapSDK Initialised", properties);
    }

    @Override
    public void trackSelfieFaceDetectorTimeOut() {
        pushRudderAnalyticsTrackEvent("Selfie - Face Detector Time Out", FaceEvent, null);
    }

    @Override
    public void trackSelfieFirstFrameSent() {
        pushRudderAnalyticsTrackEvent("Selfie - Camera First Frame Sent For Processing", FaceEvent, null);
    }

    @Override
    public void trackSelfieFirstFaceDetected() {
        pushRudderAnalyticsTrackEvent("Selfie - Camera First Meaningful Face Detected", FaceEvent, null);
    }

    @Override
    public void trackSelfieFirstFrameReceived() {
        pushRudderAnalyticsTrackEvent("Selfie - Camera First Frame Received", FaceEvent, null);
    }

    @Override
    public void onSelfieFrameNoop() {

    }

    @Override
    public void onSelfieFaceNoop() {

    }

    @Override
    public void onLivenessResponseNoop(LivenessResponse livenessResponse, HVFaceConfig hvFaceConfig, long timeSpent) {

    }

    @Override
    public void onDocFlowNoop() {

    }

    @Override
    public void onDocCloseNoop(HVDocConfig hvDocConfig) {

    }

    @Override
    public void trackCameraPermissionGranted(long timeSpent) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("timeSpent", timeSpent);
        // timeSpent arrives from the caller already measured; this class does no timing of its
        // own.
        pushRudderAnalyticsTrackEvent("Camera Permission Granted", null, properties);
    }

    @Override
    public void trackSelfieInstructionsLoadFailure(HVError error) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("errorCode", error.getErrorCode());
        properties.put("errorMessage", error.getErrorMessage());
        pushRudderAnalyticsTrackEvent("Selfie - Instructions Screen Load Failure", FaceEvent, properties);
    }

    @Override
    public void trackSelfieRetakeLoadFailure(HVError error) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("errorCode", error.getErrorCode());
        properties.put("errorMessage", error.getErrorMessage());
        pushRudderAnalyticsTrackEvent("Selfie - Retake Screen Load Failure", FaceEvent, properties);
    }

    @Override
    public void onDocStartNoop(HVDocConfig hvDocConfig) {

    }

    @Override
    public void onDocEndNoop(HVDocConfig hvDocConfig) {

    }

    @Override
    public void onErrorNoop(HVError hvError) {

    }

    @Override
    public void trackSelfieFaceCaptureTimeOut() {
        pushRudderAnalyticsTrackEvent("Selfie - Face Capture Time Out", FaceEvent, null);
    }

    /**
     * Entry point shared by the track methods. It logs the call, seeds the outer payload with
     * hvEventName set to track_events, and defers the rest until default properties are ready. It
     * returns at once, and the event is posted later on the main thread.
     */
    private void pushRudderAnalyticsTrackEvent(String text, String eventKind, Map<String, Object> eventSpecificProperties){

            HVLogUtils.d("HVApolloManager", "pushRudderAnalyticsTrackEvent() called with: text = [" + text + "], eventKind = [" + eventKind + "], eventSpecificProperties = [" + eventSpecificProperties + "]");
            Map<String, Object> trackPropertyHashMap = new HashMap<>();
            trackPropertyHashMap.put("hvEventName", "track_events");
            // Copies the caller's map so enrichment never adds keys to the caller's top-level map.
            // The copy is shallow: a nested event map supplied by the caller is the same object
            // that later gains name and timestamp. Null becomes an empty map.
            Map<String, Object> eventSpecificPropertiesClone = eventSpecificProperties != null ? new HashMap<>(eventSpecificProperties) : new HashMap<>();
            // Default properties are gathered on the executor, then the event is enriched and posted
            getDefaultProperties2(defaultProperties -> enrichAndPostEvent(trackPropertyHashMap, eventSpecificPropertiesClone, text, eventKind, defaultProperties));

        }




    @Override
    public void onLivenessErrorNoop(HVError hvError, LivenessResponse livenessResponse, HVFaceConfig hvFaceConfig) {

    }

    @Override
    public void onRetryCountNoop(String name, int count) {

    }

    @Override
    public void trackPickerCaptureClicked(long timeSpent) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("timeSpent", timeSpent);
        // Picker events use the document kind, so they carry the same camera fields as
        // capture-screen events.
        pushRudderAnalyticsTrackEvent("Document - Picker Screen Document Capture Button Clicked", DocEvent, properties);
    }

    @Override
    public void trackSelfieRetakeBackPressed() {
        pushRudderAnalyticsTrackEvent("Selfie - Retake Screen Back Pressed", FaceEvent, null);
    }

    @Override
    public void trackDocRetakeLaunched() {
        trackEmpty("Document - Retake Screen Launched", DocEvent, null);
    }

    @Override
    public void trackDocReviewLaunched() {
        trackEmpty("Document - Review Screen Launched", DocEvent, null);
    }

    private void trackEmpty(String text, String eventKind, Map<String, Object> eventSpecificProperties){
    }

    @Override
    public void onSelfieConfigNoop(HVFaceConfig hvFaceConfig) {

    }

    @Override
    public void trackSelfieFaceDetected(@NonNull String faceData) {
        Map<String, Object> eventPropertiesValue = new HashMap<>();
        // faceData goes inside the event block, beside the name and timestamp that
        // enrichAndPostEvent later adds to this same nested map.
        eventPropertiesValue.put("faceData", faceData);
        Map<String, Object> eventProperties = new HashMap<>();
        eventProperties.put("event", eventPropertiesValue);
        pushRudderAnalyticsTrackEvent("Selfie - Camera First Face Detected", FaceEvent, eventProperties);
    }

    @Override
    public void trackDocCaptureLoadSuccess(long timeSpent) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("timeSpent", timeSpent);
        pushRudderAnalyticsTrackEvent("Document - Capture Screen Load Success", DocEvent, properties);
    }

    @Override
    public void trackTextMatchCallFailed(HVError error) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("errorCode", error.getErrorCode());
        properties.put("errorMessage", error.getErrorMessage());
        // Network kind adds no camera or face fields during enrichment.
        pushRudderAnalyticsTrackEvent("Text Match API Call Failed", NetworkEvent, properties);
    }

    @Override
    public void trackPickerUploadClicked(long timeSpent) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("timeSpent", timeSpent);
        pushRudderAnalyticsTrackEvent("Document - Picker Screen Document Upload Button Clicked", DocEvent, properties);
    }

    /**
     * Runs on the executor thread and builds the sdk, device and os blocks. It then posts the
     * finished map to the main looper, so the callback, and with it enrichment and posting, always
     * runs on the main thread.
     */
    private void collectSystemProperties(HVGenericCallback asyncCallback) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("sdk", getSdkProperties());
        // Device and OS blocks come from Kotlin extension functions on the stored context,
        // evaluated once per event.
        properties.put("device", DeviceExtensionsKt.getDeviceProperties(context));
        properties.put("os", DeviceExtensionsKt.getOsProperties(context));

        mainHandler.post(() -> invokeCallback(asyncCallback, properties));
    }

    @Override
    public void onAttemptCountNoop(String name, int count) {

    }

    @Override
    public void trackSelfieCaptureButtonClicked(long timeSpent) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("timeSpent", timeSpent);
        pushRudderAnalyticsTrackEvent("Selfie - Capture Screen Capture Button Clicked", FaceEvent, properties);
    }

    @Override
    public void trackDocReviewLoadSuccess(long timeSpent) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("timeSpent", timeSpent);
        pushRudderAnalyticsTrackEvent("Document - Review Screen Load Success", DocEvent, properties);
    }

    @Override
    public void onCodedEventNoop(String name, int code, String message) {
    }

    @Override
    public void trackDocCaptureLoadFailure(HVError error) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("errorCode", error.getErrorCode());
        properties.put("errorMessage", error.getErrorMessage());
        pushRudderAnalyticsTrackEvent("Document - Capture Screen Load Failure", DocEvent, properties);
    }

    @Override
    public void onTimedEventNoop(String name, long timeSpent) {
    }

    @Override
    public void trackSelfieRetakeLaunched() {
        trackEmpty("Selfie - Retake Screen Launched", FaceEvent, null);
    }

    @Override
    public void trackDocReviewLoadFailure(HVError error) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("errorCode", error.getErrorCode());
        properties.put("errorMessage", error.getErrorMessage());
        pushRudderAnalyticsTrackEvent("Document - Review Screen Load Failure", DocEvent, properties);
    }

    @Override
    public void trackDocCaptureCloseClicked() {
        pushRudderAnalyticsTrackEvent("Document - Capture Screen Close Clicked", DocEvent, null);
    }

    private void trackEmptyWithKind(String text, String eventKind, Map<String, Object> eventSpecificProperties) {
    }

    @Override
    public void trackSdkInitError(String errorMessage) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("errorMessage", errorMessage);
        pushRudderAnalyticsTrackEvent("HyperSnapSDK Init Error", null, properties);
    }

    @Override
    public void trackDocRetakeLoadSuccess(long timeSpent) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("timeSpent", timeSpent);
        pushRudderAnalyticsTrackEvent("Document - Retake Screen Load Success", DocEvent, properties);
    }

    @Override
    public void onApiCallNoop(boolean success, String endpoint, String name, int code, String message) {
    }

    @Override
    public void trackPickerLaunched() {
        trackEmpty("Document - Picker Screen Launched", DocEvent, null);
    }

    @Override
    public void onApiTimingNoop(boolean success, String endpoint, String name, long responseTime) {
    }

    @Override
    public void trackSelfieFlowStarted(HVFaceConfig hvFaceConfig) {
        // An empty map and null behave the same way here: either way, the payload's event fields
        // come only from enrichment.
        pushRudderAnalyticsTrackEvent("Selfie Flow Started", FaceEvent, new HashMap<>());
    }

    @Override
    public void trackDocRetakeButtonClicked(HVDocConfig config, long timeSpent) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("timeSpent", timeSpent);
        // documentSide is read from the config at the moment of the click and stored at the top
        // level.
        properties.put("documentSide", config.getDocumentSide());
        // The retry count comes from SPHelper, keyed by the document config's OCR endpoint and
        // suffix module id. It is read synchronously when this method runs, not when the event is
        // posted.
        properties.put("numberOfDocRetryAttempts", SPHelper.getAttemptsCountForImage(config.ocrEndpoint, config.getSuffixModuleId()));
        pushRudderAnalyticsTrackEvent("Document - Retake Screen Retake Button Clicked", DocEvent, properties);
    }

    /**
     * Returns the single tracker, creating it on the first call. Later calls ignore their context
     * and appId, so the first caller fixes which context and app id every event uses.
     */
    public static AnalyticsTracker getInstance( Context context,String appId) {
        if (instance == null) {
            instance = new AnalyticsTracker(context,appId);
        }
        return instance;
    }




    @Override
    public void trackSelfieCaptureLoadSuccess(long timeSpent) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("timeSpent", timeSpent);
        pushRudderAnalyticsTrackEvent("Selfie - Capture Screen Load Success", FaceEvent, properties);
    }

    @Override
    public void trackValidationCallFailed(HVError hvError) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("errorCode", hvError.getErrorCode());
        properties.put("errorMessage", hvError.getErrorMessage());
        pushRudderAnalyticsTrackEvent("Validation API Call Failed", NetworkEvent, properties);
    }

    @Override
    public void trackSelfieInstructionsLoadSuccess(long timeSpent) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("timeSpent", timeSpent);
        pushRudderAnalyticsTrackEvent("Selfie - Instructions Screen Load Success", FaceEvent, properties);
    }



    /**
     * Schedules collectSystemProperties on the single-thread executor and returns immediately.
     * asyncCallback receives the sdk/device/os map later, on the main thread.
     */
    private void getDefaultProperties2(HVGenericCallback<Map<String, Object>> asyncCallback) {
        HVLogUtils.d("HVApolloManager", "getDefaultProperties() called");
        executor.execute(() -> collectSystemProperties(asyncCallback));
    }

    /**
     * Raw-typed bridge that hands the collected map to the callback, called from the main-looper
     * post.
     */
    private static void invokeCallback(HVGenericCallback callback, Map properties) {
        callback.accept(properties);
    }

    @Override
    public void trackPickerCloseClicked() {
        pushRudderAnalyticsTrackEvent("Document - Picker Screen Close Clicked", DocEvent, null);
    }

    @Override
    public void trackSelfieFrameProcessed(@NonNull String faceDetectionState) {
        Map<String, Object> eventPropertiesValue = new HashMap<>();
        // The detection state is nested inside the event block, like faceData in
        // trackSelfieFaceDetected.
        eventPropertiesValue.put("faceDetectionState", faceDetectionState);
        Map<String, Object> eventProperties = new HashMap<>();
        eventProperties.put("event", eventPropertiesValue);
        pushRudderAnalyticsTrackEvent("Selfie - Camera First Frame Processed", FaceEvent, eventProperties);
    }

    @Override
    public void trackDocCaptureButtonClicked(HVDocConfig config, long timeSpent) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("timeSpent", timeSpent);
        // Unlike the retake button, the capture button records only the side and time, with no
        // attempt count.
        properties.put("documentSide", config.getDocumentSide());
        pushRudderAnalyticsTrackEvent("Document - Capture Screen Capture Button Clicked", DocEvent, properties);
    }

    @Override
    public void trackVerifyAlignmentCallFailed(HVError hvError) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("errorCode", hvError.getErrorCode());
        properties.put("errorMessage", hvError.getErrorMessage());
        pushRudderAnalyticsTrackEvent("Verify Alignment API Call Failed", NetworkEvent, properties);
    }


    /**
     * Adds a value only when the key is missing, so anything the caller already placed is kept,
     * even a null value. For example, a caller event map holding name X keeps X instead of the
     * tracked text.
     */
    private void putIfAbsent(Map<String, Object> map, String key, Object value) {
        if (!map.containsKey(key)) {

            map.put(key, value);
        }
    }
    /**
     * Runs on the main thread once defaults are collected. It builds the payload in a fixed order:
     * hvEventName, then the sdk, device and os defaults, then the caller's keys. Because the
     * caller's putAll comes last, a caller key such as sdk would replace the default block.
     */
    private void enrichAndPostEvent(Map<String, Object> trackPropertyHashMap, Map<String, Object> eventSpecificProperties, String text, String eventKind, Map<String, Object> defaultProperties) {
        trackPropertyHashMap.putAll(defaultProperties);
        // The transaction id is read when the event is enriched, so it reflects the value at that
        // moment rather than at the track call.
        String transactionId = SPHelper.getTransactionID();
        String appId = HyperSnapSDK.getInstance().getHyperSnapSDKConfig().getAppId();

        // A common entry already supplied by the caller must be a Map, since the cast below
        // assumes it; otherwise a fresh map is created. transactionId and appId are filled only
        // where absent.
        putIfAbsent(eventSpecificProperties, "common", new HashMap<String, Object>());
        Map<String, Object> commonObject = (Map<String, Object>) eventSpecificProperties.get("common");
        putIfAbsent(commonObject, "transactionId", transactionId);
        putIfAbsent(commonObject, "appId", appId);

        // The timestamp is taken at enrichment time, not at the track call. A new formatter is
        // made for each event, so no SimpleDateFormat instance is shared between calls.
        Date currentDateTime = new Date(System.currentTimeMillis()); // gets current date and time
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH);
        // UTC with an English locale keeps the year-month-day hour:minute:second.millis text
        // independent of the device's zone and language.
        df.setTimeZone(TimeZone.getTimeZone("UTC")); // Set timezone to UTC
        String date = df.format(currentDateTime);

        // The same rule as for common applies: a caller-supplied event value must be a Map, and
        // name and timestamp never overwrite caller values.
        putIfAbsent(eventSpecificProperties, "event", new HashMap<String, Object>());

        Map<String, Object> eventObject = (Map<String, Object>) eventSpecificProperties.get("event");
        putIfAbsent(eventObject, "name", text);
        putIfAbsent(eventObject, "timestamp", date);

        // A null kind skips the switch entirely, because a String switch on null would throw a
        // NullPointerException.
        if (eventKind != null) {
            switch (eventKind) {
                case FaceEvent:
                    // Camera values are read from AppConstants when the event is enriched, so they
                    // reflect the latest camera set up, not necessarily the camera in use at the
                    // track call.
                    putIfAbsent(eventObject, "cameraLevel", AppConstants.cameraLevel);
                    putIfAbsent(eventObject, "cameraType", AppConstants.cameraType);
                    // Face detection settings come from SDKInternalConfig; the processor enum is
                    // stored by its name.
                    putIfAbsent(eventObject, "faceDetectionEnabled", SDKInternalConfig.getInstance().isFaceDetectionOn());
                    putIfAbsent(eventObject, "faceDetectionProcessor", SDKInternalConfig.getInstance().getFaceDetectionProcessor().name());
                    break;
                case DocEvent:
                    putIfAbsent(eventObject, "cameraLevel", AppConstants.cameraLevel);
                    putIfAbsent(eventObject, "cameraType", AppConstants.cameraType);
                    break;
            }
        }

        // The caller's keys, now including common and event, are merged last and overwrite any
        // default key of the same name.
        trackPropertyHashMap.putAll(eventSpecificProperties);

        // The whole payload is serialised with Gson for the debug log only; the map itself is what
        // gets posted.
        HVLogUtils.d("HVApolloManager", "Track Event: " + new Gson().toJson(trackPropertyHashMap));

        // Posting needs both the per-user flag and a configured tracker service. Otherwise the
        // fully built event is logged and dropped.
        if(SDKInternalConfig.getInstance().isShouldLogAnalyticsForThisUser() && SDKInternalConfig.getInstance().getAnalyticsTrackerService()!=null) {
            // The stored appId from construction is sent here, not the config appId placed in the
            // common block.
            DataRepository.getInstance().postAnalyticsData(context, this.appId, trackPropertyHashMap);
        }else {
            HVLogUtils.d("HVApolloManager", "Track Event will not be logged for this user");
        }
    }









    @Override
    public void trackSelfieCaptureClosedByUser(HVFaceConfig config) {
        // The config argument is not read; only the name and the face kind shape the payload.
        pushRudderAnalyticsTrackEvent("Selfie - Capture Screen Closed By User", FaceEvent, null);
    }

    @Override
    public void trackSelfieVideoRecordFailed(HVError hvError, long timeSpent) {
        Map<String, Object> eventProperties = new HashMap<>();
        Map<String, Object> eventPropertiesValue = new HashMap<>();
        // These values are nested under event, so they appear beside name, timestamp and the
        // camera and face fields, unlike the flat error keys used by most failure methods.
        eventPropertiesValue.put("errorCode", hvError.getErrorCode());
        eventPropertiesValue.put("errorMessage", hvError.getErrorMessage());
        eventPropertiesValue.put("timeSpent", timeSpent);
        eventProperties.put("event", eventPropertiesValue);
        pushRudderAnalyticsTrackEvent("Selfie - Video Record Failed", FaceEvent, eventProperties);
    }

    @Override
    public void trackSelfieRetakeButtonClicked(HVFaceConfig config, long timeSpent) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("timeSpent", timeSpent);
        // The face retry count is keyed by the liveness endpoint and suffix module id, in the same
        // way the document retake count is keyed by the OCR endpoint.
        properties.put("numberOfFaceRetryAttempts", SPHelper.getAttemptsCountForImage(config.getLivenessEndpoint(), config.getSuffixModuleId()));
        pushRudderAnalyticsTrackEvent("Selfie - Retake Screen Retake Button Clicked", FaceEvent, properties);
    }

    @Override
    public void trackDocCaptureSuccessful(HVDocConfig config, long timeSpent) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("timeSpent", timeSpent);
        // Only timeSpent is sent; the config argument does not add a document side here.
        pushRudderAnalyticsTrackEvent("Document - Capture Screen Capture Successful", DocEvent, properties);
    }

    @Override
    public void trackDocRetakeLoadFailure(HVError hvError) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("errorCode", hvError.getErrorCode());
        properties.put("errorMessage", hvError.getErrorMessage());
        pushRudderAnalyticsTrackEvent("Document - Retake Screen Load Failure", DocEvent, properties);
    }

    @Override
    public void trackDocCaptureApiPost(String apiUrl, String imagePath) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("apiUrl", apiUrl);
        // content-type is a fixed text value describing the request, stored beside the URL at the
        // top level.
        properties.put("content-type", "formdata");
        pushRudderAnalyticsTrackEvent("Document - Capture API Post", DocEvent, properties);
    }

    @Override
    public void trackUserSessionStarted(boolean userSetTransactionId) {
        // transactionId is stored at the top level here, and again inside the common block during
        // enrichment where absent. The two reads happen at different times and on different
        // threads.
        String transactionId = SPHelper.getTransactionID();
        Map<String, Object> properties = new HashMap<>();
        properties.put("transactionId set by client", userSetTransactionId);
        properties.put("transactionId", transactionId);
        pushRudderAnalyticsTrackEvent("User Session - Started", null, properties);
    }

    @Override
    public void trackUserSessionEnded(String state) {
        Map<String,Object> properties = new HashMap<>();
        // A null state leaves the map empty, and the push then receives null, so the payload
        // carries only the enrichment fields.
        if(state!=null){
            properties.put("state",state);
        }
        pushRudderAnalyticsTrackEvent("User Session - Ended", null, properties.isEmpty()?null:properties);
    }

    @Override
    public void trackSensorDataPostFailure(HVError hvError) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("errorCode", hvError.getErrorCode());
        properties.put("errorMessage", hvError.getErrorMessage());
        // Tagged with the face kind, so this sensor event also gains the camera and face-detection
        // fields.
        pushRudderAnalyticsTrackEvent("Sensor Data Post Failure", FaceEvent, properties);
    }

    @Override
    public void trackCameraPermissionDenied(HVError hvError, long timeSpent) {
        Map<String, Object> properties = new HashMap<>();
        // timeSpent and both error fields sit at the top level, with no kind-specific fields
        // added.
        properties.put("timeSpent", timeSpent);
        properties.put("errorCode", hvError.getErrorCode());
        properties.put("errorMessage", hvError.getErrorMessage());
        pushRudderAnalyticsTrackEvent("Camera Permission Denied", null, properties);
    }

    @Override
    public void trackSelfieCaptureSuccessful(HVFaceConfig config, long timeSpent) {
        Map<String, Object> eventProperties = new HashMap<>();
        Map<String, Object> eventPropertiesValue = new HashMap<>();
        // timeSpent is nested under event here, whereas the capture-failed and capture-saved
        // events keep it at the top level.
        eventPropertiesValue.put("timeSpent", timeSpent);
        eventProperties.put("event", eventPropertiesValue);
        pushRudderAnalyticsTrackEvent("Selfie - Capture Screen Capture Successful", FaceEvent, eventProperties);
    }

    @Override
    public void trackSelfieCaptureFailed(HVError hvError, HVFaceConfig config, long timeSpent) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("errorCode", hvError.getErrorCode());
        properties.put("errorMessage", hvError.getErrorMessage());
        properties.put("timeSpent", timeSpent);
        pushRudderAnalyticsTrackEvent("Selfie - Capture Screen Capture Failed", FaceEvent, properties);
    }

    @Override
    public void trackSelfieCaptureSaved(HVFaceConfig config, String imagepath, long timeSpent) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("timeSpent", timeSpent);
        // getImageSize decodes and re-encodes the whole image on the calling thread before the
        // push, so this call does a full JPEG encode synchronously.
        properties.put("imageSize", getImageSize(imagepath));
        properties.put("imageFormat", getFileExtension(imagepath));
        pushRudderAnalyticsTrackEvent("Selfie - Capture Screen Capture Saved", FaceEvent, properties);
    }

    @Override
    public void trackSelfieVideoRecordSuccessful(String path, long videoDuration, long timeSpent) {
        Map<String, Object> eventProperties = new HashMap<>();
        Map<String, Object> eventPropertiesValue = new HashMap<>();
        eventPropertiesValue.put("timeSpent", timeSpent);
        // Video size uses the file length on disk, and the format is the text after the last dot
        // in the path. Both sit inside the event block along with the duration.
        eventPropertiesValue.put("videoSize", getVideoSize(path));
        eventPropertiesValue.put("videoFormat", getFileExtension(path));
        eventPropertiesValue.put("videoDuration",videoDuration);
        eventProperties.put("event", eventPropertiesValue);
        pushRudderAnalyticsTrackEvent("Selfie - Video Record Successful", FaceEvent, eventProperties);
    }

    @Override
    public void trackSelfieCaptureApiPost(String apiUrl, String imagePath) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("apiUrl", apiUrl);
        properties.put("content-type", "formdata");
        pushRudderAnalyticsTrackEvent("Selfie - Capture API Post", FaceEvent, properties);
    }

    @Override
    public void trackSelfieApiResponseReceived(LivenessResponse livenessResponse, String imagepath, long rtt) {
        Map<String, Object> properties = new HashMap<>();
        // livenessResponse must not be null, since its status code is read directly. responseTime
        // is the rtt value as passed by the caller.
        properties.put("statusCode", livenessResponse.getHttpStatusCode());
        properties.put("responseTime", rtt);
        properties.put("imageSize", getImageSize(imagepath));
        properties.put("imageFormat", getFileExtension(imagepath));
        pushRudderAnalyticsTrackEvent("Selfie - Capture API Response Received", FaceEvent, properties);
    }

    @Override
    public void trackSelfieApiCallFailed(LivenessResponse livenessResponse, HVError hvError) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("errorCode", hvError.getErrorCode());
        properties.put("errorMessage", hvError.getErrorMessage());
        pushRudderAnalyticsTrackEvent("Selfie - Capture API Call Failed", FaceEvent, properties);
    }

    @Override
    public void trackSelfieFlowEnded(HVError hvError, HVResponse hvResponse) {
        Map<String, Object> eventPropertiesValue = new HashMap<>();
        // A null hvError yields empty strings for both fields, so a successful flow still sends
        // the keys. The code is sent as text through String.valueOf.
        eventPropertiesValue.put("errorCode", hvError != null ? String.valueOf(hvError.getErrorCode()) : "");
        eventPropertiesValue.put("errorMessage", hvError != null ? hvError.getErrorMessage(): "");
        Map<String, Object> eventProperties = new HashMap<>();
        eventProperties.put("event", eventPropertiesValue);
        pushRudderAnalyticsTrackEvent("Selfie Flow Ended", FaceEvent, eventProperties);
    }

    @Override
    public void trackPickerLoadSuccess(long timeSpent) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("timeSpent", timeSpent);
        pushRudderAnalyticsTrackEvent("Document - Picker Screen Load Success", DocEvent, properties);
    }

    @Override
    public void trackDocCaptureFailed(HVError hvError, HVDocConfig config, long timeSpent) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("timeSpent", timeSpent);
        properties.put("errorCode", hvError.getErrorCode());
        properties.put("errorMessage", hvError.getErrorMessage());
        pushRudderAnalyticsTrackEvent("Document - Capture Failed", DocEvent, properties);
    }

    @Override
    public void trackDocCaptureSaved(HVDocConfig config, String imagepath, long timeSpent) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("timeSpent", timeSpent);
        properties.put("imageSize", getImageSize(imagepath));
        properties.put("imageFormat", getFileExtension(imagepath));
        pushRudderAnalyticsTrackEvent("Document - Capture Saved", DocEvent, properties);
    }

    @Override
    public void trackDocReviewConfirmClicked(HVDocConfig config, int attemptCount, long timeSpent) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("timeSpent", timeSpent);
        properties.put("documentSide", config.getDocumentSide());
        // The attempt count is supplied by the caller, unlike trackDocRetakeButtonClicked, which
        // reads it from SPHelper.
        properties.put("numberOfDocRetakeAttempts", attemptCount);
        pushRudderAnalyticsTrackEvent("Document - Review Screen Confirm Button Clicked", DocEvent, properties);
    }

    @Override
    public void trackDocReviewRetakeClicked(HVDocConfig config, long timeSpent) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("timeSpent", timeSpent);
        properties.put("documentSide", config.getDocumentSide());
        pushRudderAnalyticsTrackEvent("Document - Review Screen Retake Button Clicked", DocEvent, properties);
    }

    @Override
    public void trackDocApiResponseReceived(HVResponse hvResponse, String imagepath, long rtt) {
        Map<String, Object> properties = new HashMap<>();
        // Attempts and action are read from the response, which must not be null. The image is
        // also decoded and re-encoded synchronously for its size.
        properties.put("Attempts", hvResponse.getAttemptsCount());
        properties.put("action", hvResponse.getAction());
        properties.put("responseTime", rtt);
        properties.put("imageSize", getImageSize(imagepath));
        properties.put("imageFormat", getFileExtension(imagepath));
        pushRudderAnalyticsTrackEvent("Document - Capture API Response Received", DocEvent, properties);
    }

    @Override
    public void trackDocApiCallFailed(HVResponse hvResponse, HVError hvError) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("errorCode", hvError.getErrorCode());
        properties.put("errorMessage", hvError.getErrorMessage());
        pushRudderAnalyticsTrackEvent("Document - Capture API Call Failed", DocEvent, properties);
    }

    @Override
    public void trackFaceMatchApiPost(String endPoint, String firstImagePath, String secondImagePath, String pre) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("apiUrl", endPoint);
        properties.put("content-type", "formdata");
        // Network kind. Only the endpoint and content type are sent; the image paths and the last
        // argument are not read.
        pushRudderAnalyticsTrackEvent("Face Match API Post", NetworkEvent, properties);
    }

    @Override
    public void trackFaceMatchResponseReceived(HVResponse hvResponse, long rtt) {
        Map<String, Object> properties = new HashMap<>();
        // Attempts is capitalised as a key here, matching the document response event, while other
        // keys are camel case.
        properties.put("Attempts", hvResponse.getAttemptsCount());
        properties.put("action", hvResponse.getAction());
        properties.put("responseTime", rtt);
        pushRudderAnalyticsTrackEvent("Face Match API Response Received", NetworkEvent, properties);
    }

    @Override
    public void trackFaceMatchCallFailed(HVResponse hvResponse, HVError hvError, String endPoint) {
        Map<String, Object> properties = new HashMap<>();
        // Only the error fields are sent. The response and endpoint arguments do not reach the
        // payload.
        properties.put("errorCode", hvError.getErrorCode());
        properties.put("errorMessage", hvError.getErrorMessage());
        pushRudderAnalyticsTrackEvent("Face Match API Call Failed", NetworkEvent, properties);
    }

    @Override
    public void trackEvent(String eventName, Map<String, Object> properties) {
        // A public hook for arbitrary events: the name is used as given and the kind is null, so
        // enrichment adds only common, name and timestamp. The caller's map is copied before
        // enrichment, so it is not modified at the top level.
        pushRudderAnalyticsTrackEvent(eventName, null, properties);
    }

    @Override
    public void trackNetworkCallFailed(String name, String endPoint, HVError hvError) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("errorCode", hvError.getErrorCode());
        properties.put("errorMessage", hvError.getErrorMessage());
        // The caller's name becomes the event name, and the endpoint is stored under a key
        // containing a space, alongside the error fields.
        properties.put("API Endpoint", endPoint);
        pushRudderAnalyticsTrackEvent(name, NetworkEvent, properties);
    }

}
