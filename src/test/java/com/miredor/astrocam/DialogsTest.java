/*
 * Checks the main screen's dialogs: the intervalometer's two number fields, the self-timer and
 * save-format choice lists, and the resolution list, each reached on a MainActivity opened through
 * MainScreen. The helper intervalometer fills the frame-count dialog and then confirms or cancels
 * it. The helper choose clicks a row of the newest list dialog after checking which row started
 * out checked, then runs StandInCamera for 300 ms before checking that the dialog closed.
 */
package com.miredor.astrocam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.hardware.camera2.CameraCharacteristics;
import android.util.Size;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.miredor.astrocam.mainscreen.MainActivity;

import me.aflak.ezcam.EZCam;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInCamera;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    private static AlertDialog latestDialog() {
        // Robolectric records each dialog shown, and the helpers act on the newest, which is the
        // one opened by the click just before.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Fills the intervalometer's fields and presses the given button. */
    private static void intervalometer(MainActivity activity, String frames, String interval, int button) {
        activity.frameCountButton.performClick();
        AlertDialog dialog = latestDialog();
        EditText framesField = (EditText) dialog.findViewById(R.id.frame_count_num);
        framesField.requestFocus();
        framesField.setText(frames);
        EditText intervalField = (EditText) dialog.findViewById(R.id.interval_num);
        intervalField.requestFocus();
        intervalField.setText(interval);
        // The button is looked up on the dialog by its DialogInterface constant, so the same
        // helper can either confirm or cancel.
        dialog.getButton(button).performClick();
        StandInCamera.idle();
        // Whether it confirms or cancels, and whatever values were entered, the dialog must end up
        // closed.
        assertFalse(dialog.isShowing());
    }

    /** Picks a row of the latest list dialog, after checking which row is checked. */
    private static void choose(int checkedRow, int row) {
        ListView list = latestDialog().getListView();
        // The checked row shows the current choice, so checking it first proves the dialog opened
        // on the value set before.
        assertEquals(checkedRow, list.getCheckedItemPosition());
        shadowOf(list).performItemClick(row);
        StandInCamera.run(Duration.ofMillis(300));
        assertFalse(latestDialog().isShowing());
    }

    @Test
    public void intervalometerSetsFramesAndInterval() {
        MainActivity activity = MainScreen.open(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL).get();
        intervalometer(activity, "5", "10", DialogInterface.BUTTON_POSITIVE);
        // The label joins frames and interval as "frames|intervals", here 5|10s.
        assertEquals("5|10s", activity.frameCountButton.getText().toString());
        assertEquals(5, activity.defaultFrameCount);

        activity.frameCountButton.performClick();
        // Reopening the dialog fills the frame field with the value last confirmed.
        assertEquals("5", ((EditText) latestDialog().findViewById(R.id.frame_count_num)).getText().toString());
    }

    @Test
    public void intervalometerKeepsValuesOutOfBoundsBlankOrCancelled() {
        MainActivity activity = MainScreen.open(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL).get();
        // 9999 frames with a 0 s interval are both accepted.
        intervalometer(activity, "9999", "0", DialogInterface.BUTTON_POSITIVE);
        assertEquals("9999|0s", activity.frameCountButton.getText().toString());
        // After 0 frames and a 10000 s interval the label still reads 9999|0s.
        intervalometer(activity, "0", "10000", DialogInterface.BUTTON_POSITIVE);
        assertEquals("9999|0s", activity.frameCountButton.getText().toString());
        // Eleven digits exceed Java's int maximum of 2,147,483,647; the entry is refused without
        // an exception and the label stays.
        intervalometer(activity, "99999999999", "99999999999", DialogInterface.BUTTON_POSITIVE);
        assertEquals("9999|0s", activity.frameCountButton.getText().toString());
        // A blank frame field keeps the old 9999 frames while the interval 7 is still taken.
        intervalometer(activity, "", "7", DialogInterface.BUTTON_POSITIVE);
        assertEquals("9999|7s", activity.frameCountButton.getText().toString());
        // Cancel discards both entries even though 3 and 3 would be accepted.
        intervalometer(activity, "3", "3", DialogInterface.BUTTON_NEGATIVE);
        assertEquals("9999|7s", activity.frameCountButton.getText().toString());
        assertEquals(9999, activity.frameCount);
    }

    @Test
    public void selfTimerSetsTheDelayOfTheNextCapture() {
        MainActivity activity = MainScreen.open(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL).get();
        activity.timerButton.performClick();
        // Row 0, checked at start, is Off; row 2 is a 5-second delay.
        choose(0, 2);
        assertEquals(5, activity.timerController.getTimerSeconds());
        assertEquals("Timer 5s", activity.timerButton.getText().toString());

        activity.shutterButton.performClick();
        StandInCamera.idle();
        // "1/1" is frame 1 of the default frame count of 1, delayed by the 5 s timer.
        assertEquals("Capturing 1/1 in 5s", activity.toastView.getText().toString());
    }

    @Test
    public void saveFormatReopensTheCameraWithItsOutputs() {
        // LEVEL_3 is used here because at FULL the file-type button is hidden, as StartTest shows.
        MainActivity activity = MainScreen.open(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_3).get();
        EZCam before = activity.cameraController;
        activity.fileTypeButton.performClick();
        choose(0, 2);
        // Row 2 is RAW + JPG, and the controller's mode 2 means each capture saves both a .dng and
        // a .jpg.
        assertEquals(2, activity.saveFormatController.saveFormat);
        assertEquals("RAW + JPG", activity.fileTypeButton.getText().toString());
        // A different EZCam instance shows that the camera was set up again for the new outputs.
        assertNotSame(before, activity.cameraController);
        assertEquals(2, activity.cameraController.mode);

        activity.fileTypeButton.performClick();
        // Cancelling the save-format dialog leaves saveFormat at 2.
        latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        StandInCamera.idle();
        assertFalse(latestDialog().isShowing());
        assertEquals(2, activity.saveFormatController.saveFormat);
    }

    @Test
    public void resolutionListsJpegSizesLargestFirstAndReopensTheCamera() {
        MainActivity activity = MainScreen.open(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL).get();
        // The resolution dialog is opened by a direct call, with a null View argument since
        // nothing is clicked.
        activity.showRadioButtonDialog(null);
        ListView list = latestDialog().getListView();
        // Sizes are listed by pixel count, largest first: 3000 × 4000 = 12,000,000 pixels gives
        // 12.0MP, and 1080 × 1920 = 2,073,600 gives 2.0MP.
        assertEquals("12.0MP (3000 x 4000)", list.getItemAtPosition(0));
        assertEquals("2.0MP (1080 x 1920)", list.getItemAtPosition(1));
        choose(0, 1);
        // The label puts the shorter side first, so "1080 x 1920" is Size(1920, 1080), 1920 wide.
        // That same size reaches both the preview and the controller's JPEG size.
        assertEquals("2.0MP (1080 x 1920)", activity.saveFormatController.resolutionKey);
        assertEquals(new Size(1920, 1080), activity.previewSize);
        assertEquals(new Size(1920, 1080), activity.cameraController.jpegSize);
    }
}
