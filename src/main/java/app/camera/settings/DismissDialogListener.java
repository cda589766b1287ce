/*
 * Dialog button handler that closes the dialog it is attached to, whichever button index is
 * passed.
 */
package app.camera.settings;

import android.content.DialogInterface;

public class DismissDialogListener implements DialogInterface.OnClickListener {

    public final SaveFormatController controller;

    public DismissDialogListener(SaveFormatController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
