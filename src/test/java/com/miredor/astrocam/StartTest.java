/*
 * Opens MainActivity at the FULL hardware level and checks the state it reaches once the preview
 * runs. That state includes the activity registered as EZCam's callback, a configured capture
 * session, one camera-info object shared by two controllers, and each setting button's starting
 * label.
 */
package com.miredor.astrocam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.hardware.camera2.CameraCharacteristics;
import android.view.View;

import com.google.android.play.core.install.InstallException;
import com.miredor.astrocam.mainscreen.MainActivity;

import me.aflak.ezcam.EZCam;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void mainScreenReachesThePreviewWithTheCameraLabels() {
        MainActivity activity = MainScreen.open(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL).get();

        // callback is a static field, so this one activity receives every report EZCam makes.
        assertSame(activity, EZCam.callback);
        // captureSession is set in the session's onConfigured callback, so a non-null value means
        // configuration succeeded.
        assertNotNull(activity.cameraController.captureSession);
        assertEquals(View.VISIBLE, activity.shutterButton.getVisibility());
        // assertSame shows that both controllers hold the same camera-info object.
        assertSame(activity.focalLengthSettings.cameraInfo, activity.saveFormatController.cameraInfo);
        assertEquals("1s", activity.shutterSpeedButton.getText().toString());
        assertEquals("800", activity.isoButton.getText().toString());
        assertEquals("Auto", activity.whiteBalanceButton.getText().toString());
        assertEquals("\u221e", activity.focusButton.getText().toString());
        assertEquals("4.38mm", activity.focalLengthButton.getText().toString());
        assertEquals("f/1.8", activity.apertureButton.getText().toString());
        assertEquals("1|0s", activity.frameCountButton.getText().toString());
        assertEquals("Timer Off", activity.timerButton.getText().toString());
        assertEquals("JPG", activity.fileTypeButton.getText().toString());
        // At FULL the file-type button is hidden even though it carries the JPG label; DialogsTest
        // reaches it at LEVEL_3.
        assertEquals(View.GONE, activity.fileTypeButton.getVisibility());
        // No Play Store here: the in-app update check ends in its failure listener.
        assertTrue(ShadowLog.getLogsForTag("InAppUpdate").get(0).throwable instanceof InstallException);
    }
}
