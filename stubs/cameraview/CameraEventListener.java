// Stand-in for the camera engine's event listener (a device library that can't be had here).
package cameraview;

import android.hardware.Camera;

import java.io.File;

/** What the camera view tells its owner: readiness, preview frames, pictures, sizes and focus. */
public interface CameraEventListener {
    void onCamerasFound(int cameras);
    void onFlashOn();
    void onFlashTorchOn();
    void onFlashOff();
    void setScreenFlashOn();
    void setScreenFlashOff();
    void onFlashAuto();
    void onFlashNull();
    void flashScreen();
    void onFaceDetection(Camera.Face[] aryFaces);
    /** rgbData holds the frame's RGBA bytes, width * height * 4. */
    void onNewPreviewFrame(byte[] data, int width, int height, int format, int displayOrientation, byte[] rgbData);
    void onReady();
    String getVideoFilename();
    String getPhotoFilename();
    File getPhotoDirectory();
    void getCurrentVideoLength(long duration);
    int getAspectRatio();
    void onPictureReady(byte[] pictureData);
    void onPictureSaved(File file);
    void onVideoSaved(File file);
    boolean isShouldCaptureHighResolutionImage();
    float getPreviewMegapixels();
    float getPictureMegapixels();
    void showCrossHair(float x, float y, boolean isFromAutoFocus);
    void onViewDimensionChange(int width, int height);
    void onLayoutChange();
    void onFilterMode(int filterId, String filterName);
    void onCameraFlipCallback();
    void onPictureSizeSet(int width, int height);
    void onPictureFailed();
    void onPictureTaken();
    void zoomMaxLevel(int zoomMax);
}
