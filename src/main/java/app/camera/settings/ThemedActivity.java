/*
 * Gives each screen the theme saved under the "theme" preference, plus helpers for the action bar,
 * immersive mode and screen brightness. ThemePrefs remembers the theme name it loaded, so refresh
 * can recreate the screen once the preference has changed.
 */
package app.camera.settings;

import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.miredor.astrocam.R;

/**
 * Base of the app's screens: the theme chosen in Settings, the toolbar, full screen and brightness.
 */
public class ThemedActivity extends AppCompatActivity {

    public final ThemePrefs themePrefs = new ThemePrefs();

    public class ThemePrefs {
        public String loadedTheme;

        public String chosenTheme() {
            // Falls back to "dark" when no theme is stored.
            return PreferenceManager.getDefaultSharedPreferences(ThemedActivity.this).getString("theme", "dark");
        }

        /*
            Applies the theme chosen in Settings
         */
        public void load() {
            loadedTheme = chosenTheme();
            // Only "red" selects the red style; any other name, "dark" included, gets AppTheme.
            setTheme("red".equals(loadedTheme) ? R.style.AppTheme_Red : R.style.AppTheme);
        }

        /*
            Re-creates the screen when another theme was chosen since it was loaded
         */
        public void refresh() {
            // A null loadedTheme means load has not run yet, so nothing is recreated.
            if (loadedTheme != null && !loadedTheme.equals(chosenTheme())) {
                recreate();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate, so it is in force before any view is created.
        themePrefs.load();
        super.onCreate(savedInstanceState);
    }

    public void setupToolbar(boolean showBack) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // A theme without an action bar leaves it null, so the call is skipped.
            actionBar.setDisplayHomeAsUpEnabled(showBack);
        }
    }

    public int getThemeColor(int attr) {
        return FocalLengthSelector.getThemeColor(this, attr);
    }

    public void setFullscreen(boolean fullscreen) {
        if (fullscreen) {
            SaveFormatController.applyImmersiveFlags(getWindow());
        } else {
            // Zero clears every system UI visibility flag, which brings the status and navigation
            // bars back.
            getWindow().getDecorView().setSystemUiVisibility(0);
        }
    }

    public void resetScreenBrightness() {
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        // BRIGHTNESS_OVERRIDE_NONE hands screen brightness back to the system setting.
        attributes.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        getWindow().setAttributes(attributes);
    }
}
