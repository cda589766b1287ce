package app.component;

import app.camera.core.info.CameraInfo;

/**
 * The app-wide dependency component that MyApplication builds once per process.
 */
public interface AppComponent {

    /**
     * AppComponentImpl returns the same cached instance on every call.
     */
    CameraInfo getCameraInfo();
}
