/*
 * Stand-in for the camera-open callback of the camera-controller library the app was built against
 * (shipped only in shrunk form, package e.a.a), written from its caller MainActivity.initCamera:
 * once the camera is open and the preview texture is available, the controller starts its session.
 */
package e.a.a;

import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraDevice;
import android.view.TextureView;

public class b_2 extends CameraDevice.StateCallback {

    public final c_2 a;
    /** How many images each image reader may hold at once. */
    public final int b;
    public final TextureView c;

    public b_2(c_2 camera, int maxImages, TextureView texture) {
        a = camera;
        b = maxImages;
        c = texture;
    }

    @Override
    public void onOpened(CameraDevice device) {
        if (c.isAvailable()) {
            a.startSession(device, c.getSurfaceTexture(), b);
            return;
        }
        c.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
                a.startSession(device, texture, b);
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture texture) {
            }
        });
    }

    @Override
    public void onDisconnected(CameraDevice device) {
        device.close();
        if (c_2.B != null) c_2.B.g();
    }

    @Override
    public void onError(CameraDevice device, int error) {
        device.close();
        a.a("Camera error " + error);
    }
}
