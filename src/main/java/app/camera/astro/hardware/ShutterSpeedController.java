/*
 * Turns fixed shutter labels into exposure times in nanoseconds and keeps those inside the
 * camera's exposure time range, in the listed order, with one second as the default.
 */
package app.camera.astro.hardware;

import android.hardware.camera2.CameraCharacteristics;
import android.util.Range;

import app.camera.core.info.CameraInfo;

/**
 * Shutter speeds from 1/8 s up, as far as the camera's exposure time range reaches.
 */
public class ShutterSpeedController extends ValueList<Long> {

    public static final String[] SPEEDS = {"1/8", "1/4", "1/2", "1", "2", "4", "8", "15", "30", "60", "120"};

    public final long defaultExposure = 1000000000L;

    public ShutterSpeedController(CameraInfo cameraInfo) {
        Range<Long> range = cameraInfo.characteristics.get(CameraCharacteristics.SENSOR_INFO_EXPOSURE_TIME_RANGE);
        for (String speed : SPEEDS) {
            String[] fraction = speed.split("/");
            // A label with a slash is read as 1/n and gives 10^9 / n, so "1/8" gives 125000000 ns;
            // any other label is whole seconds, so "30" gives 30000000000 ns.
            long nanos = fraction.length == 2
                    ? 1000000000L / Long.parseLong(fraction[1])
                    : 1000000000L * Long.parseLong(speed);
            // Both ends of the range count as inside, so a speed equal to the camera's limit is
            // still offered.
            if (range.contains(nanos)) {
                values.put(speed, nanos);
            }
        }
    }

    @Override
    public Long defaultValue() {
        return defaultExposure;
    }
}
