package app.camera.settings;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

public class FormatItemClickListener implements AdapterView.OnItemClickListener {

    public final SaveFormatController controller;
    public final ListView listView;
    public final AlertDialog dialog;

    public FormatItemClickListener(SaveFormatController controller, ListView listView, AlertDialog dialog) {
        this.controller = controller;
        this.listView = listView;
        this.dialog = dialog;
    }

    /**
     * The row position is the save format (0 JPG, 1 RAW, 2 RAW + JPG); the camera is reopened so
     * that its outputs match.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position is stored as is, so the dialog's rows must stay in the order JPG, RAW, RAW
        // + JPG.
        controller.saveFormat = position;
        controller.updateFormatButton();
        dialog.dismiss();
        // The format is stored and the button updated before the camera reopens with it.
        controller.activity.restartCamera();
    }
}
