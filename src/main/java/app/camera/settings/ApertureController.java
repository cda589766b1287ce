/*
 * Builds the aperture choices from the camera's available apertures, each labelled "f/" and the
 * number, and tracks the selected label and value shown on the aperture button. The map is built
 * on the first call to getOptions, which also enables or greys out the button, so reset and the
 * click listener both go through it.
 */
package app.camera.settings;

import android.hardware.camera2.CameraCharacteristics;

import app.camera.core.ChoiceDialog;
import app.camera.core.info.CameraInfo;

import com.miredor.astrocam.MyApplication;
import com.miredor.astrocam.R;
import com.miredor.astrocam.mainscreen.MainActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * The camera's apertures, as FocalLengthSelector does for its focal lengths.
 */
public class ApertureController {

    public LinkedHashMap<String, Float> apertureMap;
    public Float selectedAperture;
    public String selectedLabel;
    public ChoiceDialog adapter;

    public CameraInfo cameraInfo;

    public final MainActivity activity;

    public ApertureController(final MainActivity activity) {
        this.activity = activity;
        // Takes the shared CameraInfo from the app component, so MyApplication.appComponent must
        // be set before this runs.
        cameraInfo = MyApplication.appComponent.getCameraInfo();
    }

    /*
        Builds the aperture labels once; the button is enabled only when there is a choice
     */
    public LinkedHashMap<String, Float> getOptions() {
        if (apertureMap == null) {
            apertureMap = new LinkedHashMap<>();
            float[] apertures = cameraInfo.characteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_APERTURES);
            for (float aperture : apertures) {
                // Labels use Float's string form, so 1.8f becomes "f/1.8"; repeated values
                // collapse into one entry.
                apertureMap.put("f/" + aperture, aperture);
            }
            // With fewer than two apertures there is nothing to choose, so the button is disabled
            // and drawn in the disabled text colour.
            boolean choice = apertures.length >= 2;
            activity.apertureButton.setTextColor(FocalLengthSelector.getThemeColor(activity, choice ? R.attr.secondaryText : R.attr.disabledText));
            activity.apertureButton.setEnabled(choice);
        }
        return apertureMap;
    }

    /*
        Selects the first aperture as the default
     */
    public void reset() {
        // Takes the first key in insertion order, which is the first aperture the camera lists;
        // with an empty array, get(0) throws.
        selectedLabel = new ArrayList<>(getOptions().keySet()).get(0);
        selectedAperture = getOptions().get(selectedLabel);
        updateLabel();
    }

    public void updateLabel() {
        activity.apertureButton.setText(selectedLabel);
    }
}
