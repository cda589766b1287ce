package app.camera.astro.hardware;

import android.hardware.camera2.params.RggbChannelVector;

import app.camera.core.info.CameraInfo;

/**
 * "Auto" (no gains: the camera's automatic white balance) and manual colour gains for common
 * light sources, named by their colour temperature.
 */
public class WhiteBalanceController extends ValueList<RggbChannelVector> {

    public final RggbChannelVector gains = null;

    public WhiteBalanceController(CameraInfo cameraInfo) {
        // null stands for Auto: WhiteBalanceSelector.apply() turns on automatic white balance when
        // colorGains is null.
        values.put("Auto", gains);
        // The gains are in red, green-even, green-odd, blue order. Warmer light gets the larger
        // blue gain.
        values.put("2700K", new RggbChannelVector(1.2f, 1f, 1f, 3.0f));
        values.put("4000K", new RggbChannelVector(1.6f, 1f, 1f, 2.2f));
        values.put("5500K", new RggbChannelVector(2.0f, 1f, 1f, 1.7f));
        values.put("6500K", new RggbChannelVector(2.3f, 1f, 1f, 1.5f));
    }

    @Override
    public RggbChannelVector defaultValue() {
        return gains;
    }
}
