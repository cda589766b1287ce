package app.settings.ui;

import androidx.preference.Preference;

public class PreferenceClickListener implements Preference.d_2 {

    /**
     * Keeps a reference to the settings fragment for handling preference clicks.
     */
    public final SettingsActivity.SettingsFragment callback;

    public PreferenceClickListener(SettingsActivity.SettingsFragment callback) {
        this.callback = callback;
    }

}
