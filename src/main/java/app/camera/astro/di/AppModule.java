/*
 * Supplies the CameraInfo that AppComponentImpl caches, built from the Application.
 */
package app.camera.astro.di;

import android.app.Application;

import app.camera.core.info.CameraInfo;

public class AppModule {

    public CameraInfo provideCameraInfo(Application application) {
        return new CameraInfo(application);
    }
}
