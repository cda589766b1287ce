package app.camera.settings;

import android.view.View;
import android.widget.EditText;

import com.miredor.astrocam.mainscreen.MainActivity;

public class NumericFieldController {

    public MainActivity activity;
    public int interval = 0;

    public NumericFieldController(MainActivity activity) {
        this.activity = activity;
    }

    /*
        Runs when a numeric input field loses focus; a non-blank value is parsed.
     */
    public static void validateOnFocusChange(EditText field, View view, boolean hasFocus) {
        // Only reacts on focus loss. Blank input returns early, and a number too long for an int
        // is left for the confirm button to reject.
        if (!hasFocus) {
            if (field.getText().toString().length() == 0) {
                return;
            }

            try {
                int value = Integer.parseInt(field.getText().toString());
            } catch (NumberFormatException e) {
            }
        }
    }

}
