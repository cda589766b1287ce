package app.camera.astro.di;

import android.app.Application;

import app.camera.core.info.CameraInfo;
import app.component.AppComponent;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Builds the app-wide component: the Application is held as an instance, and the CameraInfo made
 * from it by the module is cached, so every caller gets the same one.
 */
public final class AppComponentImpl implements AppComponent {

    public final Provider<CameraInfo> cameraInfoProvider;

    /**
     * The third argument is not read.
     */
    public AppComponentImpl(AppModule module, Application application, Object unused) {
        Provider<Application> applicationProvider = new InstanceFactory<>(application);
        // The lambda delays building CameraInfo until the first get(), and the build then runs on
        // the calling thread.
        Factory<CameraInfo> cameraInfoFactory = () -> module.provideCameraInfo(applicationProvider.get());
        cameraInfoProvider = DoubleCheck.provider(cameraInfoFactory);
    }

    @Override
    public CameraInfo getCameraInfo() {
        return cameraInfoProvider.get();
    }
}
