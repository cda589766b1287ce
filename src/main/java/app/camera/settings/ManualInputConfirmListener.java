package app.camera.settings;

import android.content.DialogInterface;
import android.widget.EditText;

public class ManualInputConfirmListener implements DialogInterface.OnClickListener {

    public final EditText editText;
    public final EditText editTextB;
    public final NumericFieldController owner;

    public ManualInputConfirmListener(NumericFieldController numericFieldController, EditText editText, EditText editTextB) {
        this.owner = numericFieldController;
        this.editText = editText;
        this.editTextB = editTextB;
    }

    @Override
    public void onClick(DialogInterface dialog, int i) {
        // Blank fields are skipped, and so is a number too long for an int: it is out of range.
        if (editText.getText().toString().length() != 0) {
            try {
                int iso = Integer.parseInt(editText.getText().toString());
                // The frame count is accepted only in the range 1 to 9999, and both the current and the
                // default frame count are updated.
                if (iso > 0 && iso < 10000) {
                    owner.activity.frameCount = iso;
                    owner.activity.defaultFrameCount = iso;
                }
            } catch (NumberFormatException e) {
            }
        }
        if (editTextB.getText().toString().length() != 0) {
            try {
                int shutter = Integer.parseInt(editTextB.getText().toString());
                // The second field accepts 0 to 9999 and is stored as the interval in seconds.
                if (shutter >= 0 && shutter < 10000) {
                    owner.interval = shutter;
                }
            } catch (NumberFormatException e) {
            }
        }
        // The label is updated even when neither value was accepted.
        owner.activity.updateFrameCountLabel();
        dialog.dismiss();
    }
}
