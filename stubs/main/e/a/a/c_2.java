/*
 * Stand-in for the camera controller of the camera-controller library the app was built against
 * (shipped only in shrunk form, package e.a.a), written from its caller MainActivity: opens the
 * camera, runs the preview on a TextureView, applies request parameters, captures, and saves each
 * capture into the folder q as .jpg (JPEG) and / or .dng (RAW).
 */
package e.a.a;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.DngCreator;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Size;
import android.view.Surface;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.atomic.AtomicInteger;

public class c_2 {

    /** Where the controller reports back; MainActivity sets and clears it. */
    public static d_2 B;
    /** Saves still pending; the saved-callback runs when it reaches zero. */
    public static final AtomicInteger C = new AtomicInteger();

    public final Context a;
    /** The camera id. */
    public String c;
    public final CameraManager e_3;
    public CameraDevice f;
    public CameraCaptureSession g;
    public CameraCharacteristics h;
    /** The preview request. */
    public CaptureRequest.Builder i;
    /** The still capture request, aimed at the image readers. */
    public CaptureRequest.Builder j;
    public HandlerThread k;
    public Handler l;
    /** What a capture saves: 0 JPG, 1 RAW, 2 RAW + JPG. */
    public int m;
    /** The JPEG size. */
    public Size n;
    /** The JPEG and RAW image readers. */
    public ImageReader o, p;
    /** The folder captures are saved to. */
    public String q;
    public final AtomicInteger s = new AtomicInteger();
    /** Savers of JPEG (w) and RAW (x) images waiting for their image and result, by request tag. */
    public final Map<Integer, h.b_2> w = new ConcurrentSkipListMap<>(), x = new ConcurrentSkipListMap<>();

    public final CameraCaptureSession.CaptureCallback r = new CameraCaptureSession.CaptureCallback() {
        @Override
        public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
            Integer tag = (Integer) request.getTag();
            String name = "IMG_" + new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.US).format(new Date()) + "_" + tag;
            for (Map<Integer, h.b_2> savers : new Map[]{w, x}) {
                h.b_2 saver = savers.get(tag);
                if (saver != null) {
                    saver.a(result);
                    saver.a(new File(q, name + (savers == w ? ".jpg" : ".dng")));
                    saveWhenComplete(saver, savers);
                }
            }
        }

        @Override
        public void onCaptureFailed(CameraCaptureSession session, CaptureRequest request, CaptureFailure failure) {
            a("Capture failed: " + failure.getReason());
        }
    };

    public c_2(Context context) {
        a = context;
        e_3 = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
    }

    /** Chooses the camera, what a capture saves, and the JPEG size (without one, the largest). */
    public void a(String cameraId, int mode, Size size) {
        c = cameraId;
        m = mode;
        n = size;
        try {
            h = e_3.getCameraCharacteristics(cameraId);
        } catch (CameraAccessException e) {
            a(e.getMessage());
            return;
        }
        if (n == null) {
            n = Collections.max(Arrays.asList(h.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP).getOutputSizes(ImageFormat.JPEG)),
                    (first, second) -> Long.compare((long) first.getWidth() * first.getHeight(), (long) second.getWidth() * second.getHeight()));
        }
    }

    /**
     * Once the camera is open and its preview texture exists: the image readers for the outputs of
     * the mode, the preview and still capture requests, and the capture session.
     */
    public void startSession(CameraDevice device, SurfaceTexture texture, int maxImages) {
        f = device;
        try {
            StreamConfigurationMap map = h.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            Size previewSize = map.getOutputSizes(SurfaceTexture.class)[0];
            for (Size size : map.getOutputSizes(SurfaceTexture.class)) {
                if (size.getWidth() * n.getHeight() == size.getHeight() * n.getWidth() && size.getWidth() <= 1920) {
                    previewSize = size;
                    break;
                }
            }
            texture.setDefaultBufferSize(previewSize.getWidth(), previewSize.getHeight());
            Surface preview = new Surface(texture);
            i = device.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            i.addTarget(preview);
            j = device.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
            List<Surface> outputs = new ArrayList<>();
            outputs.add(preview);
            if (m != 1) {
                o = ImageReader.newInstance(n.getWidth(), n.getHeight(), ImageFormat.JPEG, maxImages);
                o.setOnImageAvailableListener(reader -> takeImage(reader, w), l);
                j.addTarget(o.getSurface());
                outputs.add(o.getSurface());
            }
            if (m != 0) {
                Size rawSize = map.getOutputSizes(ImageFormat.RAW_SENSOR)[0];
                p = ImageReader.newInstance(rawSize.getWidth(), rawSize.getHeight(), ImageFormat.RAW_SENSOR, maxImages);
                p.setOnImageAvailableListener(reader -> takeImage(reader, x), l);
                j.addTarget(p.getSurface());
                outputs.add(p.getSurface());
            }
            device.createCaptureSession(outputs, new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(CameraCaptureSession session) {
                    g = session;
                    if (B != null) B.e();
                }

                @Override
                public void onConfigureFailed(CameraCaptureSession session) {
                    a("Cannot configure the capture session");
                }
            }, l);
        } catch (CameraAccessException e) {
            a(e.getMessage());
        }
    }

    /** Hands a new image to the oldest saver still waiting for one. */
    public void takeImage(ImageReader reader, Map<Integer, h.b_2> savers) {
        Image image = reader.acquireNextImage();
        for (h.b_2 saver : savers.values()) {
            if (saver.c == null) {
                saver.a(image);
                saveWhenComplete(saver, savers);
                return;
            }
        }
        image.close();
    }

    public void saveWhenComplete(h.b_2 saver, Map<Integer, h.b_2> savers) {
        if (saver.c != null && saver.d != null) {
            savers.values().remove(saver);
            if (B != null) B.a(saver.c, saver.d);
            saver.b().run();
        }
    }

    /** Closes the session, the camera and the readers, and ends the camera thread. */
    public void a() {
        if (g != null) g.close();
        if (f != null) f.close();
        if (o != null) o.close();
        if (p != null) p.close();
        if (k != null) k.quitSafely();
        g = null;
        f = null;
    }

    /** Sends the preview request again, with the parameters set since. */
    public void c() {
        if (g == null) return;
        try {
            g.setRepeatingRequest(i.build(), null, l);
        } catch (CameraAccessException e) {
            a(e.getMessage());
        }
    }

    /** Sets a parameter on the preview and the still capture request. */
    public <T> void a(CaptureRequest.Key<T> key, T value) {
        if (i == null) return;
        i.set(key, value);
        j.set(key, value);
    }

    /** Reports an error. */
    public void a(String message) {
        if (B != null) B.a(message);
    }

    /** Writes one image of a capture to its file. */
    public static class h implements Runnable {
        public final b_2 a;

        public h(b_2 builder) {
            a = builder;
        }

        @Override
        public void run() {
            byte[] bytes = new byte[0];
            try (FileOutputStream out = new FileOutputStream(a.e)) {
                if (a.c.getFormat() == ImageFormat.RAW_SENSOR) {
                    ByteArrayOutputStream dng = new ByteArrayOutputStream();
                    new DngCreator(a.b, a.d).writeImage(dng, a.c);
                    bytes = dng.toByteArray();
                } else {
                    ByteBuffer buffer = a.c.getPlanes()[0].getBuffer();
                    bytes = new byte[buffer.remaining()];
                    buffer.get(bytes);
                }
                out.write(bytes);
            } catch (IOException e) {
                if (B != null) B.a(e.getMessage());
            } finally {
                a.c.close();
            }
            if (C.decrementAndGet() == 0 && B != null) {
                B.a(bytes, a.b, a.d);
            }
        }

        /** Collects what a saver needs: characteristics, image, result and file. */
        public static class b_2 {
            public final Context a;
            public CameraCharacteristics b;
            public Image c;
            public CaptureResult d;
            public File e;

            public b_2(Context context) {
                a = context;
            }

            public b_2 a(CameraCharacteristics characteristics) {
                b = characteristics;
                return this;
            }

            public b_2 a(Image image) {
                c = image;
                return this;
            }

            public b_2 a(CaptureResult result) {
                d = result;
                return this;
            }

            public b_2 a(File file) {
                e = file;
                return this;
            }

            public h b() {
                return new h(this);
            }
        }
    }
}
