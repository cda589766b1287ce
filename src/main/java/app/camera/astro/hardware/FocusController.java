package app.camera.astro.hardware;

import android.hardware.camera2.CameraCharacteristics;

import app.camera.core.info.CameraInfo;

/**
 * "Auto" (continuous autofocus), then manual focus distances from infinity down to the camera's
 * minimum focus distance. Values are in diopters (1 / metres), so infinity is 0.
 */
public class FocusController extends ValueList<Float> {

    public static final float[] METRES = {10f, 5f, 2f, 1f, 0.5f, 0.25f, 0.1f};

    public final float defaultDistance = 0;

    public FocusController(CameraInfo cameraInfo) {
        Float minimumDistance = cameraInfo.characteristics.get(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE);
        values.put("Auto", null);
        values.put("\u221e", defaultDistance);
        for (float metres : METRES) {
            if (1 / metres <= minimumDistance) {
                values.put(metres + "m", 1 / metres);
            }
        }
    }

    @Override
    public Float defaultValue() {
        return defaultDistance;
    }
}
