/*
 * Drives the main screen's settings lists through Robolectric and checks that each choice reaches
 * the activity's fields, its button label and the camera requests. Most tests open MainActivity at
 * the FULL hardware level through MainScreen.open. The last test first changes the ranges on the
 * installed camera characteristics and then calls MainScreen.start. The helpers rows and pick open
 * a button's list in the one shared recyclerView and read or click its rows. previewRequest reads
 * a key back from the preview request builder.
 */
package com.miredor.astrocam;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;
import android.util.Range;
import android.widget.Button;
import android.widget.TextView;

import app.camera.settings.FocalLengthSelector;

import com.miredor.astrocam.mainscreen.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInCamera;

@RunWith(RobolectricTestRunner.class)
public class ControlsTest {

    private static final int FULL = CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL;

    /** Opens the button's list if it is not open, and returns its rows' texts, the marked one in brackets. */
    private static String[] rows(MainActivity activity, Button button) {
        // Clicking the button whose list is already open closes that list, as
        // theSameButtonClosesItsListAndAnotherSwapsItsOwnIn shows, so the click happens only when
        // another button or none is active.
        if (activity.activeButton != button) button.performClick();
        StandInCamera.idle();
        // A RecyclerView's children are only the rows laid out as views, so a list longer than the
        // visible area would come back cut short.
        String[] rows = new String[activity.recyclerView.getChildCount()];
        for (int i = 0; i < rows.length; i++) {
            TextView row = (TextView) activity.recyclerView.getChildAt(i);
            // A selected row is the current value, so bracketing it lets one array assertion check
            // both the entries and which one is marked, e.g. "[1]" for the one-second default.
            rows[i] = row.isSelected() ? "[" + row.getText() + "]" : row.getText().toString();
        }
        return rows;
    }

    private static void pick(MainActivity activity, Button button, int row) {
        // Opening the list first lays out its rows; findViewHolderForAdapterPosition returns null
        // for a position with no view, and the click would then throw a NullPointerException.
        rows(activity, button);
        activity.recyclerView.findViewHolderForAdapterPosition(row).itemView.performClick();
        StandInCamera.idle();
    }

    private static <T> T previewRequest(MainActivity activity, CaptureRequest.Key<T> key) {
        // Builds a fresh request from the preview builder each time, so the value read is whatever
        // has been set on the builder so far, whether or not it has been sent.
        return activity.cameraController.previewRequestBuilder.build().get(key);
    }

    @Test
    public void shutterSpeedSetsTheExposureOfTheNextCapture() {
        MainActivity activity = MainScreen.open(FULL).get();
        // The marked "1" is the one-second default that StartTest also sees as the label "1s".
        assertArrayEquals(new String[]{"1/8", "1/4", "1/2", "[1]", "2", "4", "8", "15", "30"}, rows(activity, activity.shutterSpeedButton));
        pick(activity, activity.shutterSpeedButton, 1);
        // Row 1 is "1/4": a quarter second is 0.25 × 1,000,000,000 = 250,000,000 nanoseconds, the
        // unit of SENSOR_EXPOSURE_TIME.
        assertEquals(250000000L, activity.exposureNanos);
        assertEquals("1/4s", activity.shutterSpeedButton.getText().toString());

        activity.shutterButton.performClick();
        // Reads the still capture builder after the shutter click, which shows the exposure was
        // set there as well as on the preview.
        assertEquals(250000000L, (long) activity.cameraController.captureRequestBuilder.build().get(CaptureRequest.SENSOR_EXPOSURE_TIME));
    }

    @Test
    public void isoSetsTheValueAndTheLabel() {
        MainActivity activity = MainScreen.open(FULL).get();
        assertArrayEquals(new String[]{"100", "200", "400", "[800]", "1600", "3200"}, rows(activity, activity.isoButton));
        // Rows count from zero, so row 4 is "1600", one step above the 800 default.
        pick(activity, activity.isoButton, 4);
        assertEquals(1600, activity.iso);
        assertEquals("1600", activity.isoButton.getText().toString());
    }

    @Test
    public void whiteBalanceGainsReachThePreviewAndAutoGivesItBack() {
        MainActivity activity = MainScreen.open(FULL).get();
        pick(activity, activity.whiteBalanceButton, 3);
        assertEquals("5500K", activity.whiteBalanceButton.getText().toString());
        // assertSame shows that the preview request carries the very gains object the activity
        // holds.
        assertSame(activity.colorGains, previewRequest(activity, CaptureRequest.COLOR_CORRECTION_GAINS));
        // Fixed gains come with AWB off; row 3 of the list is the 5500K preset.
        assertEquals(CaptureRequest.CONTROL_AWB_MODE_OFF, (int) previewRequest(activity, CaptureRequest.CONTROL_AWB_MODE));

        // Row 0 is Auto: it clears colorGains to null and turns AWB back on.
        pick(activity, activity.whiteBalanceButton, 0);
        assertNull(activity.colorGains);
        assertEquals(CaptureRequest.CONTROL_AWB_MODE_AUTO, (int) previewRequest(activity, CaptureRequest.CONTROL_AWB_MODE));
    }

    @Test
    public void focusAutoTurnsAutofocusOnAndADistanceTurnsItOff() {
        MainActivity activity = MainScreen.open(FULL).get();
        // At start autofocus is off and the marked focus row is index 1, infinity.
        assertEquals(CaptureRequest.CONTROL_AF_MODE_OFF, (int) previewRequest(activity, CaptureRequest.CONTROL_AF_MODE));
        assertEquals("[\u221e]", rows(activity, activity.focusButton)[1]);

        pick(activity, activity.focusButton, 0);
        assertTrue(activity.autoFocusEnabled);
        assertEquals("Auto", activity.focusButton.getText().toString());
        assertEquals(CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE, (int) previewRequest(activity, CaptureRequest.CONTROL_AF_MODE));

        // Row 4 is "2.0m"; picking a distance turns autofocus off again.
        pick(activity, activity.focusButton, 4);
        assertFalse(activity.autoFocusEnabled);
        assertEquals("2.0m", activity.focusButton.getText().toString());
        assertEquals(CaptureRequest.CONTROL_AF_MODE_OFF, (int) previewRequest(activity, CaptureRequest.CONTROL_AF_MODE));
        // LENS_FOCUS_DISTANCE is in diopters, the reciprocal of metres: 1 / 2.0 m = 0.5.
        assertEquals(0.5f, previewRequest(activity, CaptureRequest.LENS_FOCUS_DISTANCE), 0);
    }

    @Test
    public void focalLengthAndApertureShowTheChosenValue() {
        MainActivity activity = MainScreen.open(FULL).get();
        // Row 1 of the focal-length list is 6.0mm. The button stays enabled because this camera
        // offers more than one focal length, whereas the last test's single 4.38mm disables it.
        pick(activity, activity.focalLengthButton, 1);
        assertEquals(6.0f, activity.focalLengthSettings.selectedFocalLength, 0);
        assertEquals("6.0mm", activity.focalLengthButton.getText().toString());
        assertTrue(activity.focalLengthButton.isEnabled());

        // With a single aperture the list has one marked row and the button is disabled. Picking
        // that row still sets LENS_APERTURE on the preview to 1.8.
        assertArrayEquals(new String[]{"[f/1.8]"}, rows(activity, activity.apertureButton));
        assertFalse(activity.apertureButton.isEnabled());
        pick(activity, activity.apertureButton, 0);
        assertEquals(1.8f, previewRequest(activity, CaptureRequest.LENS_APERTURE), 0);
        assertEquals(FocalLengthSelector.getThemeColor(activity, R.attr.disabledText), activity.apertureButton.getCurrentTextColor());
    }

    @Test
    public void theSameButtonClosesItsListAndAnotherSwapsItsOwnIn() {
        MainActivity activity = MainScreen.open(FULL).get();
        activity.isoButton.performClick();
        // All lists share one recyclerView, and opening a list swaps that button's adapter in.
        // Clicking the shutter-speed button a second time leaves no adapter at all.
        assertSame(activity.isoSettings.adapter, activity.recyclerView.getAdapter());
        activity.shutterSpeedButton.performClick();
        assertSame(activity.shutterHolder.adapter, activity.recyclerView.getAdapter());
        activity.shutterSpeedButton.performClick();
        assertNull(activity.recyclerView.getAdapter());
    }

    @Test
    public void listsStayWithinTheCameraRangesAndASingleFocalLengthDisablesItsButton() {
        // install returns the characteristics the camera will report. The ranges are changed on
        // them before MainScreen.start, so the activity reads the narrowed values when it starts.
        CameraCharacteristics characteristics = StandInCamera.install(RuntimeEnvironment.getApplication(), FULL);
        shadowOf(characteristics).set(CameraCharacteristics.SENSOR_INFO_EXPOSURE_TIME_RANGE, new Range<>(300000000L, 8000000000L));
        shadowOf(characteristics).set(CameraCharacteristics.SENSOR_INFO_SENSITIVITY_RANGE, new Range<>(200, 1600));
        shadowOf(characteristics).set(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE, 1f);
        shadowOf(characteristics).set(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS, new float[]{4.38f});
        MainActivity activity = MainScreen.start().get();

        // An exposure range of 0.3 s to 8 s keeps 1/2 through 8, because 1/4 is 0.25 s, below the
        // minimum, and 15 is past 8. The marked row here is 4, not the 1 marked under the default
        // range.
        assertArrayEquals(new String[]{"1/2", "1", "2", "[4]", "8"}, rows(activity, activity.shutterSpeedButton));
        // An ISO range of 200 to 1600 drops 100 and 3200, and 1600 is marked.
        assertArrayEquals(new String[]{"200", "400", "800", "[1600]"}, rows(activity, activity.isoButton));
        // A minimum focus distance of 1 diopter is 1 / 1 = 1.0 m, so the distance list stops at
        // 1.0m.
        assertArrayEquals(new String[]{"Auto", "[\u221e]", "10.0m", "5.0m", "2.0m", "1.0m"}, rows(activity, activity.focusButton));
        // A single focal length of 4.38mm leaves nothing to choose, so the button is disabled and
        // drawn in the theme's disabledText color.
        assertFalse(activity.focalLengthButton.isEnabled());
        assertEquals(FocalLengthSelector.getThemeColor(activity, R.attr.disabledText), activity.focalLengthButton.getCurrentTextColor());
    }
}
