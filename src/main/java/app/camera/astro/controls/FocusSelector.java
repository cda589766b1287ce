/*
 * Turns the activity's focus settings into camera request parameters. With autofocus on, it asks
 * for continuous-picture autofocus; otherwise it turns autofocus off and passes the stored focus
 * distance. Callers then apply the parameters, as FocusModeClickListener does after calling
 * applyFocusMode.
 */
package app.camera.astro.controls;

import android.hardware.camera2.CaptureRequest;

import app.camera.core.ChoiceDialog;

import com.miredor.astrocam.mainscreen.MainActivity;

public class FocusSelector {

    public final MainActivity activity;
    public ChoiceDialog adapter;

    public FocusSelector(MainActivity activity) {
        this.activity = activity;
    }

    public void applyFocusMode() {
        if (activity.autoFocusEnabled) {
            activity.cameraController.setRequestParameter(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
        } else {
            activity.cameraController.setRequestParameter(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_OFF);
            activity.cameraController.setRequestParameter(CaptureRequest.LENS_FOCUS_DISTANCE, activity.focusDistance);
        }
    }

}
