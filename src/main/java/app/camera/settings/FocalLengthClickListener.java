/*
 * Handles a pick in the focal length choice dialog. The tapped row's text becomes the label and
 * serves as the key into the selector's label-to-length map, and the selector's button then shows
 * the new label.
 */
package app.camera.settings;

import android.view.View;
import android.widget.TextView;

import app.camera.core.ChoiceDialog;

public class FocalLengthClickListener implements ChoiceDialog.ItemSelectListener {
    public final FocalLengthSelector focalLengths;

    public FocalLengthClickListener(FocalLengthSelector focalLengths) {
        this.focalLengths = focalLengths;
    }

    @Override
    public void onItemClick(int position, View view) {
        TextView clickedView = (TextView) view;

        focalLengths.selectedLabel = clickedView.getText().toString();
        // An unmatched label leaves selectedFocalLength null.
        focalLengths.selectedFocalLength = focalLengths.getFocalLengths().get(focalLengths.selectedLabel);
        focalLengths.updateLabel();
    }
}
