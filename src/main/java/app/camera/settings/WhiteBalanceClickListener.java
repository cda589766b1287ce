package app.camera.settings;

import android.view.View;
import android.widget.TextView;

import app.camera.astro.controls.WhiteBalanceSelector;
import app.camera.core.ChoiceDialog;

public class WhiteBalanceClickListener implements ChoiceDialog.ItemSelectListener {
    public final WhiteBalanceSelector selector;

    public WhiteBalanceClickListener(WhiteBalanceSelector selector) {
        this.selector = selector;
    }

    /**
     * Looks up the colour gains by the clicked row's text and sends them to the preview at once.
     */
    @Override
    public void onItemClick(int position, View view) {
        String label = ((TextView) view).getText().toString();
        // Auto maps to null, which apply() turns into automatic white balance.
        selector.activity.colorGains = selector.activity.whiteBalanceController.getValues().get(label);
        selector.activity.whiteBalanceController.label = label;
        selector.activity.updateWhiteBalanceLabel();
        // apply() reads colorGains, so the field must be set before this call.
        selector.apply();
        selector.activity.cameraController.applyRequestParameters();
    }
}
