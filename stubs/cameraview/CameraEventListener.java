// Stand-in for the camera engine's event listener (a device library that can't be had here).
package cameraview;

import android.hardware.Camera;

import java.io.File;

/** What the camera view tells its owner: readiness, preview frames, pictures, sizes and focus; an owner overrides the events it needs. */
public interface CameraEventListener {
    default void onCamerasFound(int cameras) {}
    default void onFlashOn() {}
    default void onFlashTorchOn() {}
    default void onFlashOff() {}
    default void setScreenFlashOn() {}
    default void setScreenFlashOff() {}
    default void onFlashAuto() {}
    default void onFlashNull() {}
    default void flashScreen() {}
    default void onFaceDetection(Camera.Face[] aryFaces) {}
    /** rgbData holds the frame's RGBA bytes, width * height * 4. */
    default void onNewPreviewFrame(byte[] data, int width, int height, int format, int displayOrientation, byte[] rgbData) {}
    default void onReady() {}
    String getVideoFilename();
    String getPhotoFilename();
    File getPhotoDirectory();
    default void getCurrentVideoLength(long duration) {}
    int getAspectRatio();
    default void onPictureReady(byte[] pictureData) {}
    default void onPictureSaved(File file) {}
    default void onVideoSaved(File file) {}
    boolean isShouldCaptureHighResolutionImage();
    float getPreviewMegapixels();
    float getPictureMegapixels();
    default void showCrossHair(float x, float y, boolean isFromAutoFocus) {}
    default void onViewDimensionChange(int width, int height) {}
    default void onLayoutChange() {}
    default void onFilterMode(int filterId, String filterName) {}
    default void onCameraFlipCallback() {}
    default void onPictureSizeSet(int width, int height) {}
    default void onPictureFailed() {}
    default void onPictureTaken() {}
    default void zoomMaxLevel(int zoomMax) {}
}
