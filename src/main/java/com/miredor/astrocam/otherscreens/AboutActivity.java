/*
 * Shows the installed version name in the themed layout, read from the package manager, with no
 * back arrow in the action bar; launch opens the screen from any Context.
 */
package com.miredor.astrocam.otherscreens;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import app.camera.settings.ThemedActivity;

import com.miredor.astrocam.R;

/**
 * The app's name and version.
 */
public class AboutActivity extends ThemedActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        setupToolbar(false);
        String version;
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // When the lookup fails the label reads "Version ?"; a null versionName would read
            // "Version null".
            version = "?";
        }
        ((TextView) findViewById(R.id.version)).setText("Version " + version);
    }

    public static void launch(Context context) {
        context.startActivity(new Intent(context, AboutActivity.class));
    }
}
