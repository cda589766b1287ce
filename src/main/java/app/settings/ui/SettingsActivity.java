package app.settings.ui;

import a.k.a.r;
import a.o.f;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.camera.settings.ThemedActivity;

import com.miredor.astrocam.R;

public class SettingsActivity extends ThemedActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);
        setupToolbar(false);
        // Starts a fragment transaction that places the settings fragment in R.id.settings, then
        // commits it.
        r dialog = i().a();
        dialog.a(R.id.settings, new SettingsFragment(), null, 2);
        dialog.a();
    }

    public static int getAttrColor(SettingsActivity sda, int id) {
        return sda.getThemeColor(id);
    }

    public static class SettingsFragment extends f {

        @Override
        public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = super.a(inflater, container, savedInstanceState);
            // Paints the preference view with the theme's card color; this cast requires the
            // fragment to be hosted by SettingsActivity.
            if (view != null) view.setBackgroundColor(getAttrColor((SettingsActivity) g(), R.attr.cardColor));
            return view;
        }

        @Override
        public void b(Bundle savedInstanceState) {
            super.b(savedInstanceState);
        }

    }



    public static void launch(Context ctx) {
        ctx.startActivity(new Intent(ctx, SettingsActivity.class));
    }
}
