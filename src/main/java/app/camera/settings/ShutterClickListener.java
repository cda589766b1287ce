package app.camera.settings;

import android.view.View;
import android.widget.TextView;

import app.camera.core.ChoiceDialog;

public class ShutterClickListener implements ChoiceDialog.ItemSelectListener {
    public final MainActivityRef holder;

    public ShutterClickListener(MainActivityRef holder) {
        this.holder = holder;
    }

    /**
     * Looks up the exposure time by the clicked row's text; the next capture uses it.
     */
    @Override
    public void onItemClick(int position, View view) {
        String label = ((TextView) view).getText().toString();
        // The row text must equal a key of the shutter map; a missing key gives null.
        holder.activity.exposureNanos = holder.activity.shutterSpeedController.getValues().get(label);
        holder.activity.shutterSpeedController.label = label;
        holder.activity.updateShutterLabel();
    }
}
