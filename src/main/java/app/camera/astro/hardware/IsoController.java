/*
 * Builds the ISO choices from a fixed list and keeps those the camera's sensitivity range accepts,
 * in ascending order, with 800 as the default.
 */
package app.camera.astro.hardware;

import android.hardware.camera2.CameraCharacteristics;
import android.util.Range;

import app.camera.core.info.CameraInfo;

/**
 * ISO values that lie within the camera's sensitivity range.
 */
public class IsoController extends ValueList<Integer> {

    public static final int[] ISOS = {100, 200, 400, 800, 1600, 3200, 6400, 12800};

    public final int defaultIso = 800;

    public IsoController(CameraInfo cameraInfo) {
        Range<Integer> range = cameraInfo.characteristics.get(CameraCharacteristics.SENSOR_INFO_SENSITIVITY_RANGE);
        for (int iso : ISOS) {
            // Range.contains includes both ends, so a 100–6400 range keeps 100 through 6400 and
            // drops 12800.
            if (range.contains(iso)) {
                values.put(String.valueOf(iso), iso);
            }
        }
    }

    @Override
    public Integer defaultValue() {
        // If 800 is outside the range, ValueList.init finds no matching entry and leaves label
        // unset.
        return defaultIso;
    }
}
