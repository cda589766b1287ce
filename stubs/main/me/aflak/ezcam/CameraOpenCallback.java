/*
 * Stand-in for the camera-open callback of the camera-controller library the app was built against
 * (shipped only in shrunk form), written from its caller MainActivity.initCamera:
 * once the camera is open and the preview texture is available, the controller starts its session.
 */
package me.aflak.ezcam;

import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraDevice;
import android.view.TextureView;

public class CameraOpenCallback extends CameraDevice.StateCallback {

    public final EZCam camera;
    /** How many images each image reader may hold at once. */
    public final int maxImages;
    public final TextureView textureView;

    public CameraOpenCallback(EZCam camera, int maxImages, TextureView textureView) {
        this.camera = camera;
        this.maxImages = maxImages;
        this.textureView = textureView;
    }

    @Override
    public void onOpened(CameraDevice device) {
        if (textureView.isAvailable()) {
            camera.startSession(device, textureView.getSurfaceTexture(), maxImages);
            return;
        }
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
                camera.startSession(device, texture, maxImages);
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
        if (EZCam.callback != null) EZCam.callback.onCameraDisconnected();
    }

    @Override
    public void onError(CameraDevice device, int error) {
        device.close();
        camera.reportError("Camera error " + error);
    }
}
