package app.camera.astro.di;

import android.app.Application;

import app.camera.core.info.CameraInfo;
import app.component.AppComponent;

/**
 * Builds the app-wide component: the Application is held as an instance, and the CameraInfo made
 * from it by the module is cached, so every caller gets the same one.
 */
public final class AppComponentImpl implements AppComponent {

    public final d.a.a_2<CameraInfo> cameraInfoProvider;

    public AppComponentImpl(AppModule module, Application application, Object unused) {
        d.a.a_2<Application> applicationProvider = new c.b.c_2<>(application);
        c.b.b_2<CameraInfo> cameraInfoFactory = () -> module.provideCameraInfo(applicationProvider.a());
        cameraInfoProvider = c.b.a_2.a(cameraInfoFactory);
    }

    @Override
    public CameraInfo newActivityComponent() {
        return cameraInfoProvider.a();
    }
}
