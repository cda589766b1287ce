/*
 * Follows the app across screens and refusals: a theme chosen in SettingsActivity recreating
 * MainActivity, and the About screen reached from settings and from the menu. It also covers what
 * happens when permissions are denied and the dialog shown for a LIMITED camera. Activities are
 * driven through their Robolectric ActivityControllers. Each started screen is built from the
 * Intent that the previous one recorded as started, so both sides of a screen change are checked.
 */
package com.miredor.astrocam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraCharacteristics;
import android.provider.Settings;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;

import app.camera.settings.FocalLengthSelector;
import app.settings.ui.SettingsActivity;

import com.miredor.astrocam.mainscreen.MainActivity;
import com.miredor.astrocam.otherscreens.AboutActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInCamera;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Test
    public void aThemeChosenInSettingsRecreatesTheMainScreenInIt() {
        ActivityController<MainActivity> main = MainScreen.open(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL);
        MainActivity first = main.get();
        first.settings(null);
        // Building the settings screen from the recorded Intent checks that settings(null) started
        // SettingsActivity. The main screen is then paused and stopped, as it would be beneath it.
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(first).getNextStartedActivity()).setup();
        main.pause().stop();
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) settings.get().getSupportFragmentManager().findFragmentById(R.id.settings);

        // The about preference starts AboutActivity from the settings screen, as the menu does
        // from the main screen.
        fragment.findPreference("about").performClick();
        assertEquals(AboutActivity.class.getName(), shadowOf(settings.get()).getNextStartedActivity().getComponent().getClassName());

        ((ListPreference) fragment.findPreference("theme")).setValue("red");
        settings.pause().stop().destroy();
        // Main comes back through restart, start and resume, as when the settings screen has
        // finished. The next assertions show it was recreated in the new theme.
        main.restart().start().resume();
        StandInCamera.idle();

        assertNotSame(first, main.get());
        assertEquals("red", main.get().themePrefs.loadedTheme);
        // 0xFFFF5252 is the opaque color the red theme gives to secondaryText.
        assertEquals(0xFFFF5252, FocalLengthSelector.getThemeColor(main.get(), R.attr.secondaryText));
    }

    @Test
    public void aboutOpensFromTheMenuWithTheVersionButNotWhileCapturing() {
        MainActivity activity = MainScreen.open(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL).get();
        // While capturing is true, neither the About menu item nor settings starts an activity.
        activity.capturing = true;
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_about));
        activity.settings(null);
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.capturing = false;
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_about));
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        // The version text is read from the layout of an AboutActivity built from the recorded
        // Intent.
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.version)).getText().toString());
    }

    @Test
    public void refusedPermissionsOpenTheAppSettingsAndFinish() {
        StandInCamera.install(RuntimeEnvironment.getApplication(), CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL);
        // Built without granting permissions, so the activity asks for both and creates no camera
        // controller.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestedPermissions.length);
        assertNull(activity.cameraController);

        // Answers the permission request as a user refusing both would.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});

        assertEquals("Please grant required permissions", ShadowToast.getTextOfLatestToast());
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings Intent points at this app's own details page through a package URI.
        assertEquals("package:com.miredor.astrocam", settings.getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aLimitedCameraGetsTheUnsupportedDialogWhoseOkFinishes() {
        // A LIMITED camera is refused: the dialog cannot be cancelled and no controller is made.
        MainActivity activity = MainScreen.open(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED).get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(shadowOf(dialog).isCancelable());
        assertNull(activity.cameraController);

        // The OK button is the dialog's way out, and pressing it finishes the activity.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandInCamera.idle();
        assertTrue(activity.isFinishing());
    }
}
