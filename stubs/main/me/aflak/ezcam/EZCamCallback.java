/*
 * Stand-in for the callback interface of the camera-controller library the app was built against
 * (shipped only in shrunk form), written from its caller MainActivity.
 */
package me.aflak.ezcam;

import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureResult;
import android.media.Image;

public interface EZCamCallback {

    /** The capture session is configured: the camera is ready for preview and captures. */
    void onCameraReady();

    /** The camera was disconnected. */
    void onCameraDisconnected();

    /** The result of a still capture arrived, with one of its images. */
    void onCaptureResult(Image image, CaptureResult result);

    /** An error, as a message. */
    void onError(String message);

    /** Every file of a capture has been saved; the bytes are those of the last file written. */
    void onCaptureSaved(byte[] saved, CameraCharacteristics characteristics, CaptureResult result);
}
