/*
 * Stand-in for the device under Robolectric (the host here): a back camera registered with
 * Robolectric's camera shadows, and the parts of the device and the display that Robolectric does
 * not play. A capture waits the request's exposure time, then draws a frame on each image reader
 * it aims at (a JPEG reader gets a dark JPEG of its size) and answers with a capture result built
 * from the request. A TextureView is available at once, with its own SurfaceTexture.
 * Its shadows are registered in robolectric.properties.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.params.ColorSpaceTransform;
import android.media.Image;
import android.os.Handler;
import android.os.Looper;
import android.util.Range;
import android.util.Size;
import android.view.Surface;
import android.view.TextureView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowImageReader;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextureView;
import org.robolectric.shadows.StreamConfigurationMapBuilder;
import org.robolectric.shadows.TotalCaptureResultBuilder;
import org.robolectric.util.ReflectionHelpers;

public final class StandInCamera {

    /** The code of JPEG in a stream configuration map (ImageFormat.JPEG there throws). */
    public static final int BLOB = 0x21;

    /**
     * Registers the back camera "0" at the given hardware level: exposure 1/8000 s to 30 s, ISO 100
     * to 3200, two focal lengths, one aperture, focus down to 10 cm, JPEG 4000x3000 and 1920x1080,
     * RAW 4000x3000. The characteristics are returned, for a test to change before the app reads them.
     */
    public static CameraCharacteristics install(Context context, int hardwareLevel) {
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadow = shadowOf(characteristics);
        shadow.set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadow.set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, hardwareLevel);
        shadow.set(CameraCharacteristics.SENSOR_INFO_EXPOSURE_TIME_RANGE, new Range<>(125000L, 30000000000L));
        shadow.set(CameraCharacteristics.SENSOR_INFO_SENSITIVITY_RANGE, new Range<>(100, 3200));
        shadow.set(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS, new float[]{4.38f, 6.0f});
        shadow.set(CameraCharacteristics.LENS_INFO_AVAILABLE_APERTURES, new float[]{1.8f});
        shadow.set(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE, 10f);
        shadow.set(CameraCharacteristics.SENSOR_ORIENTATION, 90);
        shadow.set(CameraCharacteristics.SENSOR_INFO_TIMESTAMP_SOURCE, CameraCharacteristics.SENSOR_INFO_TIMESTAMP_SOURCE_REALTIME);
        Size large = new Size(4000, 3000);
        shadow.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
                .addOutputSize(BLOB, large)
                .addOutputSize(BLOB, new Size(1920, 1080))
                .addOutputSize(ImageFormat.RAW_SENSOR, large)
                .addOutputSize(new Size(1440, 1080))
                .build());
        shadowOf((CameraManager) context.getSystemService(Context.CAMERA_SERVICE)).addCamera("0", characteristics);
        return characteristics;
    }

    /** Lets the app run for the given time: the clock moves in 100 ms steps, and every looper runs what is due. */
    public static void run(Duration duration) {
        for (long millis = 0; millis < duration.toMillis(); millis += 100) {
            idle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        idle();
    }

    /** Runs every looper until none has work that is due. */
    public static void idle() {
        for (int round = 0; round < 4; round++) {
            for (Looper looper : new ArrayList<>(ShadowLooper.getAllLoopers())) {
                try {
                    if (looper.getThread().isAlive()) {
                        shadowOf(looper).idle();
                    }
                } catch (IllegalStateException quitting) {
                    // A camera thread that is quitting runs nothing more.
                }
            }
        }
    }

    /** The camera's capture session: captures as the device would. */
    @Implements(className = "android.hardware.camera2.impl.CameraCaptureSessionImpl", isInAndroidSdk = false)
    public static class CaptureSession extends ShadowCameraCaptureSessionImpl {
        @RealObject CameraCaptureSession session;

        @Implementation
        @Override
        protected int capture(CaptureRequest request, CameraCaptureSession.CaptureCallback callback, Handler handler) {
            Long exposure = request.get(CaptureRequest.SENSOR_EXPOSURE_TIME);
            long exposureNanos = exposure == null ? 0 : exposure;
            // A null handler throws here, whereas Android then uses the calling thread's looper;
            // onCaptureStarted is never called, unlike on a device.
            handler.postDelayed(() -> {
                for (Surface target : request.getTargets()) {
                    target.unlockCanvasAndPost(target.lockCanvas(null));
                }
                int[] identity = {1, 1, 0, 1, 0, 1, 0, 1, 1, 1, 0, 1, 0, 1, 0, 1, 1, 1};
                callback.onCaptureCompleted(session, request, TotalCaptureResultBuilder.newBuilder()
                        .set(CaptureResult.SENSOR_EXPOSURE_TIME, exposureNanos)
                        .set(CaptureResult.SENSOR_SENSITIVITY, request.get(CaptureRequest.SENSOR_SENSITIVITY))
                        .set(CaptureResult.LENS_FOCUS_DISTANCE, request.get(CaptureRequest.LENS_FOCUS_DISTANCE))
                        .set(CaptureResult.COLOR_CORRECTION_TRANSFORM, new ColorSpaceTransform(identity))
                        .set(CaptureResult.SENSOR_TIMESTAMP, System.nanoTime())
                        .build());
            }, exposureNanos / 1000000);
            // This is always 1, whereas Android returns a distinct sequence ID for each capture.
            return 1;
        }
    }

    /** An image of an image reader: its one plane holds the frame the camera drew. */
    @Implements(className = "android.media.ImageReader$SurfaceImage")
    public static class Frame extends ShadowImageReader.ShadowSurfaceImage {
        @RealObject Image image;

        @Implementation
        protected Image.Plane[] getPlanes() throws Exception {
            if (ReflectionHelpers.getField(image, "mPlanes") == null) {
                byte[] bytes;
                if (image.getFormat() == ImageFormat.JPEG) {
                    ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
                    ImageIO.write(new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
                    bytes = jpeg.toByteArray();
                } else {
                    bytes = new byte[image.getWidth() * image.getHeight() * 2];
                }
                Class<?> planeClass = Class.forName("android.media.ImageReader$SurfaceImage$SurfacePlane");
                Constructor<?> constructor = planeClass.getDeclaredConstructor(image.getClass(), int.class, int.class, ByteBuffer.class);
                constructor.setAccessible(true);
                Object planes = Array.newInstance(planeClass, 1);
                Array.set(planes, 0, constructor.newInstance(image, 0, 0, ByteBuffer.wrap(bytes)));
                ReflectionHelpers.setField(image, "mPlanes", planes);
            }
            return ((Image.Plane[]) ReflectionHelpers.getField(image, "mPlanes")).clone();
        }
    }

    /** The display: a TextureView's surface is there at once. */
    @Implements(TextureView.class)
    public static class Display extends ShadowTextureView {
        @RealObject TextureView view;
        SurfaceTexture texture;

        @Implementation
        protected boolean isAvailable() {
            // This is always true, whereas Android reports true only once the view has its surface
            // texture, after it is attached to a window.
            return true;
        }

        @Implementation
        protected SurfaceTexture getSurfaceTexture() {
            // Android gives null until the surface texture is available; here one is made on the
            // first call.
            if (texture == null) {
                texture = new SurfaceTexture(0);
            }
            return texture;
        }
    }
}
