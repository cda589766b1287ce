/*
 * Holds the self-timer choice as an index shared by DELAYS and DELAY_NAMES, so the two arrays must
 * keep the same length and order. The dialog writes the index, updateLabel shows it on the timer
 * button, and getTimerSeconds turns it into seconds, so index 3 gives 10.
 */
package app.camera.settings;

import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.miredor.astrocam.mainscreen.MainActivity;

public class TimerDialogController {

    public static final int[] DELAYS = {0, 2, 5, 10, 30};
    public static final String[] DELAY_NAMES = {"Off", "2s", "5s", "10s", "30s"};

    public final MainActivity activity;
    public int selected = 0;

    public TimerDialogController(MainActivity activity) {
        this.activity = activity;
    }

    public int getTimerSeconds() {
        return DELAYS[selected];
    }

    public void reset() {
        selected = 0;
    }

    public void updateLabel() {
        activity.timerButton.setText("Timer " + DELAY_NAMES[selected]);
    }

    /*
        Shows the dialog for choosing the self-timer delay
     */
    public void showTimerDialog(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Self-timer");
        // No listener is passed here; clicks go to the list's item listener set below, which also
        // closes the dialog.
        builder.setSingleChoiceItems(DELAY_NAMES, selected, null);
        builder.setNegativeButton("Cancel", null);
        final AlertDialog dialog = builder.create();
        ListView listView = dialog.getListView();
        listView.setOnItemClickListener((parent, row, position, id) -> {
            selected = position;
            updateLabel();
            dialog.dismiss();
        });
        // The window is kept unfocusable while it is shown, so showing it does not bring the
        // system bars back; the flag is cleared after show.
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        SaveFormatController.applyImmersiveFlags(dialog.getWindow());
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        // The dialog's buttons exist only after show, so they are styled after it.
        activity.saveFormatController.styleDialogButtons(dialog);
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }
}
