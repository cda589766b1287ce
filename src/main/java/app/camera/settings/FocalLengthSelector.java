/*
 * Builds and caches a map from labels such as "4.38mm" to the lens focal lengths the camera
 * reports, keeps the current selection and shows it on the activity's focal length button. The
 * first getFocalLengths call also enables or greys out that button. selectDefaultFocal and the
 * click listener both read the map and then call updateLabel.
 */
package app.camera.settings;

import android.content.Context;
import android.content.res.Resources;
import android.hardware.camera2.CameraCharacteristics;
import android.util.TypedValue;

import app.camera.core.ChoiceDialog;
import app.camera.core.info.CameraInfo;

import com.miredor.astrocam.MyApplication;
import com.miredor.astrocam.R;
import com.miredor.astrocam.mainscreen.MainActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class FocalLengthSelector {

    public LinkedHashMap<String, Float> focalLengthMap;
    public Float selectedFocalLength;
    public String selectedLabel;
    public ChoiceDialog adapter;

    public CameraInfo cameraInfo;

    public final MainActivity activity;

    public FocalLengthSelector(final MainActivity activity) {
        this.activity = activity;
        cameraInfo = MyApplication.appComponent.getCameraInfo();
    }

    /*
        Builds the focal length labels once; the selector button is enabled
        only when more than one focal length is available.
     */
    public LinkedHashMap<String, Float> getFocalLengths() {
        // The map and the button state are computed only on the first call; later calls return the
        // cached map without touching the button.
        if (focalLengthMap == null) {
            focalLengthMap = new LinkedHashMap<>();

            float[] supportedFocalLengths = cameraInfo.characteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS);
            for (int i=0; i<supportedFocalLengths.length; ++i) {
                // LinkedHashMap keeps the camera's reported order, and equal lengths produce the
                // same label, so a repeated 4.38 still leaves one "4.38mm" entry.
                focalLengthMap.put(supportedFocalLengths[i]+"mm", supportedFocalLengths[i]);
            }

            // With fewer than two lengths there is nothing to choose, so the button is disabled
            // and drawn in the theme's disabledText color.
            if (supportedFocalLengths.length < 2) {
                activity.focalLengthButton.setTextColor(getThemeColor(activity, R.attr.disabledText));
                activity.focalLengthButton.setEnabled(false);
            } else {
                activity.focalLengthButton.setTextColor(getThemeColor(activity, R.attr.secondaryText));
                activity.focalLengthButton.setEnabled(true);
            }
        }
        return focalLengthMap;
    }

    public static int getThemeColor(Context context, int attr) {
        Resources.Theme theme = context.getTheme();
        TypedValue typedValue = new TypedValue();
        // With resolveRefs true, attribute references are followed to the final value, and data is
        // returned as the packed color int.
        theme.resolveAttribute(attr, typedValue, true);
        return typedValue.data;
    }

    /*
        Selects the first focal length as the default
     */
    public void selectDefaultFocal() {
        // Throws if the camera reports no focal lengths.
        selectedLabel = new ArrayList<>(getFocalLengths().keySet()).get(0);
        // The first key is the first reported length, because the LinkedHashMap keeps insertion
        // order.
        selectedFocalLength = getFocalLengths().get(selectedLabel);
        updateLabel();
    }

    public void updateLabel() {
        // Only the text changes here; the selected focal length is not sent to the camera by this
        // method.
        activity.focalLengthButton.setText(selectedLabel);
    }

}
