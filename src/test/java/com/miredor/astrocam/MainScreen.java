package com.miredor.astrocam;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;

import app.settings.PermissionUtils;

import com.miredor.astrocam.mainscreen.MainActivity;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.StandInCamera;

/** Starts the app as Android would, on the stand-in camera. */
public final class MainScreen {

    /**
     * Installs the stand-in camera at the given hardware level, grants both permissions as a user
     * would, then creates, starts and resumes MainActivity and lets it run until its preview runs.
     */
    public static ActivityController<MainActivity> open(int hardwareLevel) {
        StandInCamera.install(RuntimeEnvironment.getApplication(), hardwareLevel);
        return start();
    }

    /** As open, on the stand-in camera already installed. */
    public static ActivityController<MainActivity> start() {
        Application application = RuntimeEnvironment.getApplication();
        // Permissions are granted before setup; without them the activity asks for them and opens
        // no camera, as ScreensTest shows.
        shadowOf(application).grantPermissions(PermissionUtils.requiredPermissions);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Waits at most 20 × 100 ms = 2 s for the shutter to appear, and returns even if it never
        // does.
        for (int i = 0; i < 20 && controller.get().shutterButton.getVisibility() != View.VISIBLE; i++) {
            StandInCamera.run(Duration.ofMillis(100));
        }
        return controller;
    }
}
