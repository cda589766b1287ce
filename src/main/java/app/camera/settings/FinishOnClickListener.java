/*
 * Dialog button handler that ends the given activity, whichever button is pressed; it does not
 * dismiss the dialog itself.
 */
package app.camera.settings;

import android.app.Activity;
import android.content.DialogInterface;

public class FinishOnClickListener implements DialogInterface.OnClickListener {

    public final Activity activity;

    public FinishOnClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        activity.finish();
    }
}
