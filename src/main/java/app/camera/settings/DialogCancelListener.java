/*
 * Cancels the dialog when its button is pressed; the NumericFieldController passed to the
 * constructor is not kept.
 */
package app.camera.settings;

import android.content.DialogInterface;

public class DialogCancelListener implements DialogInterface.OnClickListener {

    public DialogCancelListener(NumericFieldController numericFieldController) {
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.cancel();
    }
}
