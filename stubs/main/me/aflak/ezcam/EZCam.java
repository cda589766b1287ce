/*
 * Stand-in for the camera controller of the camera-controller library the app was built against
 * (shipped only in shrunk form), written from its caller MainActivity: opens the
 * camera, runs the preview on a TextureView, applies request parameters, captures, and saves each
 * capture into the save folder as .jpg (JPEG) and / or .dng (RAW).
 */
package me.aflak.ezcam;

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

public class EZCam {

    /** Where the controller reports back; MainActivity sets and clears it. */
    public static EZCamCallback callback;
    /** Saves still pending; the saved-callback runs when it reaches zero. */
    public static final AtomicInteger pendingSaves = new AtomicInteger();

    public final Context context;
    /** The camera id. */
    public String cameraId;
    public final CameraManager cameraManager;
    public CameraDevice cameraDevice;
    public CameraCaptureSession captureSession;
    public CameraCharacteristics characteristics;
    /** The preview request. */
    public CaptureRequest.Builder previewRequestBuilder;
    /** The still capture request, aimed at the image readers. */
    public CaptureRequest.Builder captureRequestBuilder;
    public HandlerThread handlerThread;
    public Handler handler;
    /** What a capture saves: 0 JPG, 1 RAW, 2 RAW + JPG. */
    public int mode;
    /** The JPEG size. */
    public Size jpegSize;
    /** The JPEG and RAW image readers. */
    public ImageReader jpegReader, rawReader;
    /** The folder captures are saved to. */
    public String saveFolder;
    public final AtomicInteger requestTag = new AtomicInteger();
    /** Savers of JPEG and RAW images waiting for their image and result, by request tag. */
    public final Map<Integer, ImageSaver.Builder> jpegSavers = new ConcurrentSkipListMap<>(), rawSavers = new ConcurrentSkipListMap<>();

    public final CameraCaptureSession.CaptureCallback captureCallback = new CameraCaptureSession.CaptureCallback() {
        @Override
        public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
            Integer tag = (Integer) request.getTag();
            String name = "IMG_" + new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.US).format(new Date()) + "_" + tag;
            for (Map<Integer, ImageSaver.Builder> savers : new Map[]{jpegSavers, rawSavers}) {
                ImageSaver.Builder saver = savers.get(tag);
                if (saver != null) {
                    saver.setResult(result);
                    saver.setFile(new File(saveFolder, name + (savers == jpegSavers ? ".jpg" : ".dng")));
                    saveWhenComplete(saver, savers);
                }
            }
        }

        @Override
        public void onCaptureFailed(CameraCaptureSession session, CaptureRequest request, CaptureFailure failure) {
            reportError("Capture failed: " + failure.getReason());
        }
    };

    public EZCam(Context context) {
        this.context = context;
        cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
    }

    /** Chooses the camera, what a capture saves, and the JPEG size (without one, the largest). */
    public void selectCamera(String cameraId, int mode, Size size) {
        this.cameraId = cameraId;
        this.mode = mode;
        jpegSize = size;
        try {
            characteristics = cameraManager.getCameraCharacteristics(cameraId);
        } catch (CameraAccessException e) {
            reportError(e.getMessage());
            return;
        }
        if (jpegSize == null) {
            jpegSize = Collections.max(Arrays.asList(characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP).getOutputSizes(ImageFormat.JPEG)),
                    (first, second) -> Long.compare((long) first.getWidth() * first.getHeight(), (long) second.getWidth() * second.getHeight()));
        }
    }

    /**
     * Once the camera is open and its preview texture exists: the image readers for the outputs of
     * the mode, the preview and still capture requests, and the capture session.
     */
    public void startSession(CameraDevice device, SurfaceTexture texture, int maxImages) {
        cameraDevice = device;
        try {
            StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            Size previewSize = map.getOutputSizes(SurfaceTexture.class)[0];
            for (Size size : map.getOutputSizes(SurfaceTexture.class)) {
                if (size.getWidth() * jpegSize.getHeight() == size.getHeight() * jpegSize.getWidth() && size.getWidth() <= 1920) {
                    previewSize = size;
                    break;
                }
            }
            texture.setDefaultBufferSize(previewSize.getWidth(), previewSize.getHeight());
            Surface preview = new Surface(texture);
            previewRequestBuilder = device.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            previewRequestBuilder.addTarget(preview);
            captureRequestBuilder = device.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
            List<Surface> outputs = new ArrayList<>();
            outputs.add(preview);
            if (mode != 1) {
                jpegReader = ImageReader.newInstance(jpegSize.getWidth(), jpegSize.getHeight(), ImageFormat.JPEG, maxImages);
                jpegReader.setOnImageAvailableListener(reader -> takeImage(reader, jpegSavers), handler);
                captureRequestBuilder.addTarget(jpegReader.getSurface());
                outputs.add(jpegReader.getSurface());
            }
            if (mode != 0) {
                Size rawSize = map.getOutputSizes(ImageFormat.RAW_SENSOR)[0];
                rawReader = ImageReader.newInstance(rawSize.getWidth(), rawSize.getHeight(), ImageFormat.RAW_SENSOR, maxImages);
                rawReader.setOnImageAvailableListener(reader -> takeImage(reader, rawSavers), handler);
                captureRequestBuilder.addTarget(rawReader.getSurface());
                outputs.add(rawReader.getSurface());
            }
            device.createCaptureSession(outputs, new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(CameraCaptureSession session) {
                    captureSession = session;
                    if (callback != null) callback.onCameraReady();
                }

                @Override
                public void onConfigureFailed(CameraCaptureSession session) {
                    reportError("Cannot configure the capture session");
                }
            }, handler);
        } catch (CameraAccessException e) {
            reportError(e.getMessage());
        }
    }

    /** Hands a new image to the oldest saver still waiting for one. */
    public void takeImage(ImageReader reader, Map<Integer, ImageSaver.Builder> savers) {
        Image image = reader.acquireNextImage();
        for (ImageSaver.Builder saver : savers.values()) {
            if (saver.image == null) {
                saver.setImage(image);
                saveWhenComplete(saver, savers);
                return;
            }
        }
        image.close();
    }

    public void saveWhenComplete(ImageSaver.Builder saver, Map<Integer, ImageSaver.Builder> savers) {
        if (saver.image != null && saver.result != null) {
            savers.values().remove(saver);
            if (callback != null) callback.onCaptureResult(saver.image, saver.result);
            saver.build().run();
        }
    }

    /** Closes the session, the camera and the readers, and ends the camera thread. */
    public void close() {
        if (captureSession != null) captureSession.close();
        if (cameraDevice != null) cameraDevice.close();
        if (jpegReader != null) jpegReader.close();
        if (rawReader != null) rawReader.close();
        if (handlerThread != null) handlerThread.quitSafely();
        captureSession = null;
        cameraDevice = null;
    }

    /** Sends the preview request again, with the parameters set since. */
    public void applyRequestParameters() {
        if (captureSession == null) return;
        try {
            captureSession.setRepeatingRequest(previewRequestBuilder.build(), null, handler);
        } catch (CameraAccessException e) {
            reportError(e.getMessage());
        }
    }

    /** Sets a parameter on the preview and the still capture request. */
    public <T> void setRequestParameter(CaptureRequest.Key<T> key, T value) {
        if (previewRequestBuilder == null) return;
        previewRequestBuilder.set(key, value);
        captureRequestBuilder.set(key, value);
    }

    /** Reports an error. */
    public void reportError(String message) {
        if (callback != null) callback.onError(message);
    }

    /** Writes one image of a capture to its file. */
    public static class ImageSaver implements Runnable {
        public final Builder builder;

        public ImageSaver(Builder builder) {
            this.builder = builder;
        }

        @Override
        public void run() {
            byte[] bytes = new byte[0];
            try (FileOutputStream out = new FileOutputStream(builder.file)) {
                if (builder.image.getFormat() == ImageFormat.RAW_SENSOR) {
                    ByteArrayOutputStream dng = new ByteArrayOutputStream();
                    new DngCreator(builder.characteristics, builder.result).writeImage(dng, builder.image);
                    bytes = dng.toByteArray();
                } else {
                    ByteBuffer buffer = builder.image.getPlanes()[0].getBuffer();
                    bytes = new byte[buffer.remaining()];
                    buffer.get(bytes);
                }
                out.write(bytes);
            } catch (IOException e) {
                if (callback != null) callback.onError(e.getMessage());
            } finally {
                builder.image.close();
            }
            if (pendingSaves.decrementAndGet() == 0 && callback != null) {
                callback.onCaptureSaved(bytes, builder.characteristics, builder.result);
            }
        }

        /** Collects what a saver needs: characteristics, image, result and file. */
        public static class Builder {
            public final Context context;
            public CameraCharacteristics characteristics;
            public Image image;
            public CaptureResult result;
            public File file;

            public Builder(Context context) {
                this.context = context;
            }

            public Builder setCharacteristics(CameraCharacteristics characteristics) {
                this.characteristics = characteristics;
                return this;
            }

            public Builder setImage(Image image) {
                this.image = image;
                return this;
            }

            public Builder setResult(CaptureResult result) {
                this.result = result;
                return this;
            }

            public Builder setFile(File file) {
                this.file = file;
                return this;
            }

            public ImageSaver build() {
                return new ImageSaver(this);
            }
        }
    }
}
