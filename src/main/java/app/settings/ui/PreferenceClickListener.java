/*
 * Opens the about screen when the attached preference is tapped, launching it from the fragment's
 * hosting activity, and returns true to mark the click as handled.
 */
package app.settings.ui;

import androidx.preference.Preference;

import com.miredor.astrocam.otherscreens.AboutActivity;

public class PreferenceClickListener implements Preference.OnPreferenceClickListener {

    public final SettingsActivity.SettingsFragment callback;

    public PreferenceClickListener(SettingsActivity.SettingsFragment callback) {
        this.callback = callback;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        AboutActivity.launch(callback.getActivity());
        return true;
    }

}
