/*
 * Stand-in for the callback interface of the camera-controller library the app was built against
 * (shipped only in shrunk form, package e.a.a), written from its caller MainActivity.
 */
package e.a.a;

import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureResult;
import android.media.Image;

public interface d_2 {

    /** The capture session is configured: the camera is ready for preview and captures. */
    void e();

    /** The camera was disconnected. */
    void g();

    /** The result of a still capture arrived, with one of its images. */
    void a(Image image, CaptureResult result);

    /** An error, as a message. */
    void a(String message);

    /** Every file of a capture has been saved; the bytes are those of the last file written. */
    void a(byte[] saved, CameraCharacteristics characteristics, CaptureResult result);
}
