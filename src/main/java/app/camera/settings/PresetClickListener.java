/*
 * Sets the activity's ISO from the tapped row, using the row text as the key into the ISO
 * controller's values, then refreshes the ISO label.
 */
package app.camera.settings;

import android.view.View;
import android.widget.TextView;

import app.camera.core.ChoiceDialog;

public class PresetClickListener implements ChoiceDialog.ItemSelectListener {
    public final MainActivityRef holder;

    public PresetClickListener(MainActivityRef holder) {
        this.holder = holder;
    }

    @Override
    public void onItemClick(int position, View view) {
        holder.activity.iso = holder.activity.isoController.getValues().get(((TextView) view).getText());
        holder.activity.updateIsoLabel();
    }
}
