package app.camera.astro.controls;

import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.ColorSpaceTransform;

import app.camera.core.ChoiceDialog;

import com.miredor.astrocam.mainscreen.MainActivity;

/**
 * Applies the activity's white balance choice to the camera controller's capture request
 * parameters.
 */
public class WhiteBalanceSelector {

    /**
     * The colour correction transform of the last capture result, as 9 numerator / denominator
     * pairs; manual gains are used with it once customWbEnabled is set.
     */
    public static int[] colorTransformMatrix = new int[18];

    public final MainActivity activity;
    public ChoiceDialog adapter;
    public boolean customWbEnabled = false;

    public WhiteBalanceSelector(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * No gains leave the white balance to the camera; manual gains turn automatic white balance
     * off and are applied through the colour correction transform.
     */
    public void apply() {
        if (activity.colorGains == null) {
            activity.cameraController.setRequestParameter(CaptureRequest.CONTROL_AWB_MODE, CaptureRequest.CONTROL_AWB_MODE_AUTO);
        } else {
            // Automatic white balance must be off, or the camera ignores the manual colour gains
            // and transform.
            activity.cameraController.setRequestParameter(CaptureRequest.CONTROL_AWB_MODE, CaptureRequest.CONTROL_AWB_MODE_OFF);
            activity.cameraController.setRequestParameter(CaptureRequest.COLOR_CORRECTION_MODE, CaptureRequest.COLOR_CORRECTION_MODE_TRANSFORM_MATRIX);
            activity.cameraController.setRequestParameter(CaptureRequest.COLOR_CORRECTION_GAINS, activity.colorGains);
            if (customWbEnabled) {
                // The array must hold exactly 18 values in row-major order, or ColorSpaceTransform
                // rejects it.
                activity.cameraController.setRequestParameter(CaptureRequest.COLOR_CORRECTION_TRANSFORM, new ColorSpaceTransform(colorTransformMatrix));
            }
        }
    }
}
