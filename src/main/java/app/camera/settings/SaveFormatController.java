/*
 * Holds the save format and the chosen resolution for the activity. The resolution list is built
 * once from the camera's JPEG output sizes, sorted in the reverse of ResolutionComparator's order
 * and keyed by a megapixel label; applyResolution copies the entry for resolutionKey into the
 * activity's previewSize. showFormatDialog opens an immersive single-choice dialog whose item
 * clicks go to FormatItemClickListener, and updateFormatButton shows the current format on the
 * activity's button.
 */
package app.camera.settings;

import android.content.DialogInterface;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraCharacteristics;
import android.util.Size;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import app.camera.core.info.CameraInfo;

import camera.engine.core.ResolutionComparator;

import com.miredor.astrocam.MyApplication;
import com.miredor.astrocam.mainscreen.MainActivity;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

public class SaveFormatController {

    /**
     * 0, 1 and 2 mean JPG, RAW and RAW + JPG in both the dialog and updateFormatButton; any other
     * value checks the JPG row and leaves the button text unchanged.
     */
    public int saveFormat = 0; // save a JPG image by default

    /**
     * Labels built by getResolutions always contain "MP (", so until a real key is stored here,
     * applyResolution sets previewSize to null.
     */
    public String resolutionKey = "";

    public LinkedHashMap<String, Size> resolutions = null;

    public final MainActivity activity;

    public CameraInfo cameraInfo;

    public SaveFormatController(MainActivity activity) {
        this.activity = activity;
        cameraInfo = MyApplication.appComponent.getCameraInfo();
    }

    public LinkedHashMap<String, Size> getResolutions() {
        if (resolutions == null) {
            List<Size> sizes = Arrays.asList(cameraInfo.characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP).getOutputSizes(ImageFormat.JPEG));
            // Arrays.asList is backed by the array, so the sort reorders it in place before the
            // map is filled.
            Collections.sort(sizes, Collections.reverseOrder(new ResolutionComparator()));

            resolutions = new LinkedHashMap<>();
            for (Size size: sizes) {
                // Integer division truncates to tenths: 4000 x 3000 gives 12000000 / 100000 = 120,
                // then 120 / 10.0 = 12.0, so the label is "12.0MP (3000 x 4000)" with height
                // first.
                resolutions.put( (size.getWidth() * size.getHeight()) / 100000 / 10.0 + "MP (" + size.getHeight() + " x " + size.getWidth() + ")", size);
            }
        }
        return resolutions;
    }

    //region Save format
    /*
        Shows the dialog for choosing the save format
     */
    public void showFormatDialog() {
        final String[] formatNames = {"JPG", "RAW", "RAW + JPG"};
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Choose save format");
        int checkedItem = 0;
        if (saveFormat == 1) {
            checkedItem = 1;
        } else if (saveFormat == 2){
            checkedItem = 2;
        }
        // A null listener leaves the item clicks to the FormatItemClickListener attached to the
        // list after create.
        builder.setSingleChoiceItems(formatNames, checkedItem, null);

        builder.setNegativeButton("Cancel", new DismissDialogListener(this));

        final AlertDialog alertDialog = builder.create();

        // Handles the selection of an option in the list
        ListView listView = alertDialog.getListView();
        listView.setOnItemClickListener(new FormatItemClickListener(this, listView, alertDialog));

        // The window stays unfocusable while it is shown so the immersive flags apply before the
        // dialog takes focus; the flag is cleared after show.
        alertDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        applyImmersiveFlags(alertDialog.getWindow());
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();

        // Dialog buttons exist only once show has built the dialog, so styling must follow show.
        styleDialogButtons(alertDialog);
        alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

    }

    // Intentionally empty
    public void onSettingsChanged() {
    }

    /*
        Takes the chosen resolution as the size the camera opens with
     */
    public void applyResolution() {
        // previewSize becomes null if resolutionKey matches no label.
        activity.previewSize = getResolutions().get(resolutionKey);
    }

    public void styleDialogButtons(AlertDialog dialog) {
        Button negativeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);

        negativeButton.setAllCaps(false);
        positiveButton.setAllCaps(false);
    }

    public static void applyImmersiveFlags(Window window) {
        // Hides the status and navigation bars, lays content out behind them and uses sticky
        // immersion, so bars swiped into view hide again.
        window.getDecorView().setSystemUiVisibility(0
                |View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                |View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                |View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                |View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                |View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                |View.SYSTEM_UI_FLAG_FULLSCREEN
        );
    }


    /*
        Updates the text of the format button
     */
    public void updateFormatButton() {
        if (0 == saveFormat) {
            activity.fileTypeButton.setText("JPG");
        } else if (1 == saveFormat) {
            activity.fileTypeButton.setText("RAW");
        } else if (2 == saveFormat) {
            activity.fileTypeButton.setText("RAW + JPG");
        }
    }

    //endregion
}
