package app.camera.settings;

import android.hardware.camera2.CaptureRequest;
import android.view.View;
import android.widget.TextView;

import app.camera.core.ChoiceDialog;

public class ApertureClickListener implements ChoiceDialog.ItemSelectListener {
    public final ApertureController apertures;

    public ApertureClickListener(ApertureController apertures) {
        this.apertures = apertures;
    }

    /**
     * Looks up the aperture by the clicked row's text, so the row text must match a map key
     * exactly, and sends it to the camera.
     */
    @Override
    public void onItemClick(int position, View view) {
        apertures.selectedLabel = ((TextView) view).getText().toString();
        // A row text with no map entry gives a null aperture.
        apertures.selectedAperture = apertures.getOptions().get(apertures.selectedLabel);
        apertures.updateLabel();
        apertures.activity.cameraController.setRequestParameter(CaptureRequest.LENS_APERTURE, apertures.selectedAperture);
        // Sends the changed request now, so the aperture takes effect without waiting for another
        // change.
        apertures.activity.cameraController.applyRequestParameters();
    }
}
