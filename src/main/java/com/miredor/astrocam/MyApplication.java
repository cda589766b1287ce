/*
 * Builds the app-wide component when the process starts and keeps it in a static field for other
 * code to reach.
 */
package com.miredor.astrocam;

import android.app.Application;

import app.component.AppComponent;
import app.camera.astro.di.AppComponentImpl;
import app.camera.astro.di.AppModule;

public class MyApplication extends Application  {
    public static AppComponent appComponent;

    @Override public void onCreate() {
        super.onCreate();
        appComponent = new AppComponentImpl(new AppModule(), this, null);
    }
}
