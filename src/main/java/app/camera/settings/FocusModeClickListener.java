package app.camera.settings;

import android.view.View;
import android.widget.TextView;

import app.camera.core.ChoiceDialog;

public class FocusModeClickListener implements ChoiceDialog.ItemSelectListener {

    public final FocusController focusController;

    public FocusModeClickListener(FocusController focusController) {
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
            focusController.activity.focusDistance = focusController.activity.focusSelector.getFocusDistances().get(selectedOption);
        }
        focusController.activity.focusSelector.selectedOption = selectedOption;
        // The focus mode is applied before the request parameters are pushed, so the new mode
        // takes effect in the same update.
        focusController.activity.onFocusSelectionChanged();
        focusController.applyFocusMode();
        focusController.activity.cameraController.applyRequestParameters();
    }
}
