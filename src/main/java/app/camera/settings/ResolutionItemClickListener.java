/*
 * Handles a row click in the resolution dialog: it stores the chosen key on SaveFormatController,
 * applies it, closes the dialog and reopens the camera.
 */
package app.camera.settings;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

public class ResolutionItemClickListener implements AdapterView.OnItemClickListener {

    public final SaveFormatController controller;
    public final ListView listView;
    public final AlertDialog dialog;

    public ResolutionItemClickListener(SaveFormatController controller, ListView listView, AlertDialog dialog) {
        this.controller = controller;
        this.listView = listView;
        this.dialog = dialog;
    }

    /**
     * The row text is the resolution's key; the camera is reopened with the new size.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reads the item from the list's adapter by position, so the key is the adapter's own
        // string and not the row view's text.
        controller.resolutionKey = (String) listView.getItemAtPosition(position);
        controller.applyResolution();
        dialog.dismiss();
        // The restart comes last, so the camera is reopened with the new size already applied.
        controller.activity.restartCamera();
    }
}
