package app.camera.settings;

import android.content.DialogInterface;
import android.widget.EditText;

public class ManualInputConfirmListener implements DialogInterface.OnClickListener {

    public final EditText frameCountField;
    public final EditText intervalField;
    public final NumericFieldController owner;

    public ManualInputConfirmListener(NumericFieldController numericFieldController, EditText frameCountField, EditText intervalField) {
        this.owner = numericFieldController;
        this.frameCountField = frameCountField;
        this.intervalField = intervalField;
    }

    @Override
    public void onClick(DialogInterface dialog, int i) {
        // Blank fields are skipped, and so is a number too long for an int: it is out of range.
        if (frameCountField.getText().toString().length() != 0) {
            try {
                int frames = Integer.parseInt(frameCountField.getText().toString());
                // The frame count is accepted only in the range 1 to 9999, and both the current and the
                // default frame count are updated.
                if (frames > 0 && frames < 10000) {
                    owner.activity.frameCount = frames;
                    owner.activity.defaultFrameCount = frames;
                }
            } catch (NumberFormatException e) {
            }
        }
        if (intervalField.getText().toString().length() != 0) {
            try {
                int interval = Integer.parseInt(intervalField.getText().toString());
                // The second field accepts 0 to 9999 and is stored as the interval in seconds.
                if (interval >= 0 && interval < 10000) {
                    owner.interval = interval;
                }
            } catch (NumberFormatException e) {
            }
        }
        // The label is updated even when neither value was accepted.
        owner.activity.updateFrameCountLabel();
        dialog.dismiss();
    }
}
