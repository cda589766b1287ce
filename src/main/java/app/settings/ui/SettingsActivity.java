/*
 * Hosts the settings screen: onCreate inflates the layout, sets up the toolbar and places a
 * SettingsFragment in the settings container. The fragment loads preferences from XML, paints its
 * view with the theme's cardColor and sends taps on the "about" preference to
 * PreferenceClickListener; launch starts this activity from a given context.
 */
package app.settings.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceFragmentCompat;

import app.camera.settings.ThemedActivity;

import com.miredor.astrocam.R;

public class SettingsActivity extends ThemedActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);
        setupToolbar(false);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.settings, new SettingsFragment());
        transaction.commit();
    }

    public static int getAttrColor(SettingsActivity activity, int attr) {
        return activity.getThemeColor(attr);
    }

    public static class SettingsFragment extends PreferenceFragmentCompat {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = super.onCreateView(inflater, container, savedInstanceState);
            // The background is set only when the superclass actually created a view, and the
            // color is resolved through the hosting SettingsActivity's theme.
            if (view != null) view.setBackgroundColor(getAttrColor((SettingsActivity) getActivity(), R.attr.cardColor));
            return view;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.preferences, rootKey);
            // The preferences XML must define an "about" key, since findPreference returns null
            // for a missing key.
            findPreference("about").setOnPreferenceClickListener(new PreferenceClickListener(this));
        }

    }



    public static void launch(Context ctx) {
        ctx.startActivity(new Intent(ctx, SettingsActivity.class));
    }
}
