package app.camera.settings;

import android.view.View;
import android.widget.TextView;

import app.camera.astro.controls.FocusSelector;
import app.camera.core.ChoiceDialog;

public class FocusModeClickListener implements ChoiceDialog.ItemSelectListener {

    public final FocusSelector focusController;

    public FocusModeClickListener(FocusSelector focusController) {
        this.focusController = focusController;
    }

    @Override
    public void onItemClick(int position, View view) {
        TextView clickedView = (TextView) view;

        // "Auto" switches to continuous autofocus. Any other text is used as a key into the focus
        // distance map, so it must match a map key exactly.
        String selectedOption = clickedView.getText().toString();
        if ("Auto".equals(selectedOption)) {
            focusController.activity.autoFocusEnabled = true;
        } else {
            focusController.activity.autoFocusEnabled = false;
            focusController.activity.focusDistance = focusController.activity.focusController.getValues().get(selectedOption);
        }
        focusController.activity.focusController.label = selectedOption;
        // The focus mode is applied before the request parameters are pushed, so the new mode
        // takes effect in the same update.
        focusController.activity.updateFocusLabel();
        focusController.applyFocusMode();
        focusController.activity.cameraController.applyRequestParameters();
    }
}
