/*
 * Reacts to a choice in the focus dialog: "Auto" turns autofocus on, and any other label turns it
 * off and looks up its distance in the activity's focus controller by that label. It then stores
 * the label, refreshes the on-screen focus label, writes the focus parameters through
 * FocusSelector and finally asks the camera controller to apply them, so the applied request
 * carries the new settings.
 */
package app.camera.settings;

import android.view.View;
import android.widget.TextView;

import app.camera.astro.controls.FocusSelector;
import app.camera.core.ChoiceDialog;

public class FocusModeClickListener implements ChoiceDialog.ItemSelectListener {

    public final FocusSelector focusSelector;

    public FocusModeClickListener(FocusSelector focusSelector) {
        this.focusSelector = focusSelector;
    }

    @Override
    public void onItemClick(int position, View view) {
        TextView clickedView = (TextView) view;

        String selectedOption = clickedView.getText().toString();
        if ("Auto".equals(selectedOption)) {
            focusSelector.activity.autoFocusEnabled = true;
        } else {
            focusSelector.activity.autoFocusEnabled = false;
            focusSelector.activity.focusDistance = focusSelector.activity.focusController.getValues().get(selectedOption);
        }
        focusSelector.activity.focusController.label = selectedOption;
        focusSelector.activity.updateFocusLabel();
        focusSelector.applyFocusMode();
        focusSelector.activity.cameraController.applyRequestParameters();
    }
}
