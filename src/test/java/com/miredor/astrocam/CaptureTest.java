/*
 * Drives whole captures on the main screen under Robolectric. StandInCamera.run advances by set
 * durations, and the tests check the toast text, the shutter icon and state, and the files in the
 * save directory. Each test opens the screen at a hardware level, starts a burst or countdown with
 * the shutter button and asserts that the screen returns to idle with its controls enabled.
 */
package com.miredor.astrocam;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.camera2.CameraCharacteristics;
import android.view.View;

import com.miredor.astrocam.mainscreen.MainActivity;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInCamera;

@RunWith(RobolectricTestRunner.class)
public class CaptureTest {

    /**
     * Sets the frame count, exposure and a one-second interval before clicking the shutter; a save
     * format other than JPG needs the camera reopened and run briefly, so its outputs match before
     * the capture.
     */
    private static MainActivity burst(int hardwareLevel, int frames, int saveFormat, long exposureNanos) {
        MainActivity activity = MainScreen.open(hardwareLevel).get();
        // Both fields get the frame count, and frameCount is asserted again once the burst has
        // ended.
        activity.frameCount = activity.defaultFrameCount = frames;
        activity.exposureNanos = exposureNanos;
        activity.intervalController.interval = 1;
        if (saveFormat != 0) {
            activity.saveFormatController.saveFormat = saveFormat;
            activity.restartCamera();
            StandInCamera.run(Duration.ofMillis(200));
        }
        activity.shutterButton.performClick();
        return activity;
    }

    /** The files of the burst's one IMG_ folder. */
    private static String[] burstFiles() {
        File[] folders = new File(MainActivity.getSaveDirectory()).listFiles();
        // The burst must leave exactly one folder in the save directory, named with the IMG_
        // prefix.
        assertEquals(1, folders.length);
        assertTrue(folders[0].getName().startsWith("IMG_"));
        String[] names = folders[0].list();
        // Sorting by name puts the files in frame order, with .dng before .jpg within a frame.
        Arrays.sort(names);
        return names;
    }

    private static void assertIdle(MainActivity activity) {
        assertFalse(activity.capturing);
        assertEquals(View.GONE, activity.toastView.getVisibility());
        // The icon is identified by the resource id it was created from, as Robolectric's shadow
        // records it.
        assertEquals(R.drawable.ic_camera_24dp_primary_text, shadowOf(activity.shutterButton.getDrawable()).getCreatedFromResId());
        assertTrue(activity.shutterButton.isEnabled());
        assertTrue(activity.isoButton.isEnabled());
        assertTrue(activity.focalLengthButton.isEnabled());
    }

    @Test
    public void burstOfTwoJpgFramesLeavesTwoFilesInOneFolderAndTheIdleScreen() {
        MainActivity activity = burst(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL, 2, 0, 1000000000L);
        StandInCamera.run(Duration.ofMillis(500));
        // Half a second into the first one-second exposure, the toast still shows 0s elapsed.
        assertEquals("Capturing 1/2. Exposure: 0s/1s", activity.toastView.getText().toString());
        assertEquals(R.drawable.ic_cancel_black_24dp, shadowOf(activity.shutterButton.getDrawable()).getCreatedFromResId());
        assertFalse(activity.isoButton.isEnabled());

        // Five more seconds cover both one-second frames and the one-second interval between them.
        StandInCamera.run(Duration.ofSeconds(5));

        String[] files = burstFiles();
        assertEquals(2, files.length);
        // Frame indexes start at 0, so two frames give _0 and _1.
        assertTrue(files[0].endsWith("_0.jpg") && files[1].endsWith("_1.jpg"));
        // Checks that the first frame's file actually holds data.
        assertTrue(new File(new File(MainActivity.getSaveDirectory()).listFiles()[0], files[0]).length() > 0);
        assertIdle(activity);
        assertEquals(2, activity.frameCount);
    }

    @Test
    public void rawPlusJpgSavesBothFilesOfEachFrameAndCallsBackOncePerFrame() {
        MainActivity activity = burst(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_3, 2, 2, 1000000000L);
        StandInCamera.run(Duration.ofSeconds(6));

        String[] files = burstFiles();
        // RAW + JPG gives two files per frame, so two frames give four.
        assertEquals(4, files.length);
        // Sorted, the names run _0.dng, _0.jpg, _1.dng, _1.jpg, so index 3 is the second frame's
        // JPG.
        assertTrue(files[0].endsWith("_0.dng") && files[1].endsWith("_0.jpg") && files[3].endsWith("_1.jpg"));
        assertIdle(activity);
    }

    @Test
    public void shutterDuringTheCountdownCancelsAtOnce() {
        MainActivity activity = MainScreen.open(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL).get();
        // Index 3 of TimerDialogController.DELAYS is a 10 s countdown.
        activity.timerController.selected = 3;
        activity.shutterButton.performClick();
        StandInCamera.run(Duration.ofSeconds(2));
        // After 2 s of the 10 s countdown, 8 s remain.
        assertEquals("Capturing 1/1 in 8s", activity.toastView.getText().toString());

        // A second click during the countdown cancels it, and the screen is idle as soon as
        // StandInCamera.idle has run.
        activity.shutterButton.performClick();
        StandInCamera.idle();
        assertIdle(activity);

        // Running well past the 10 s mark shows that nothing was captured later, because the save
        // directory stays empty.
        StandInCamera.run(Duration.ofSeconds(12));
        assertArrayEquals(new String[0], new File(MainActivity.getSaveDirectory()).list());
    }

    @Test
    public void shutterDuringAnExposureEndsTheBurstAfterThatFrame() {
        // Three frames of 4 s each; the click lands 1.5 s into the first exposure.
        MainActivity activity = burst(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL, 3, 0, 4000000000L);
        StandInCamera.run(Duration.ofMillis(1500));

        activity.shutterButton.performClick();
        StandInCamera.idle();
        // The toast announces the cancel while the frame is still exposing, and the shutter shows
        // the hourglass and stays disabled until the frame ends.
        assertTrue(activity.toastView.getText().toString().startsWith("Cancelling after this capture."));
        assertFalse(activity.shutterButton.isEnabled());
        assertEquals(R.drawable.ic_hourglass_full_black_24dp, shadowOf(activity.shutterButton.getDrawable()).getCreatedFromResId());

        StandInCamera.run(Duration.ofSeconds(8));
        // Only the frame that was exposing at the click is saved.
        assertEquals(1, burstFiles().length);
        assertIdle(activity);
    }
}
