/*
 * Runs the update check each time the screen is created, after the base class has applied the
 * theme. Only the immediate update type is started, and an update that allows only the flexible
 * type is left alone.
 */
package app.camera.settings;

import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;

import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;

/**
 * Asks Play's in-app update service whether a newer version is available and, when one is, starts
 * the update flow. Without the Play Store the check fails quietly.
 */
public class InAppUpdateActivity extends ThemedActivity {

    /**
     * Request code given to the update flow, by which a result sent back to this activity can be
     * matched.
     */
    public static final int UPDATE_REQUEST_CODE = 1001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUpdateManager updateManager = AppUpdateManagerFactory.create(this);
        // The check is asynchronous, so the listeners run after onCreate has returned.
        updateManager.getAppUpdateInfo()
                .addOnSuccessListener(info -> {
                    if (info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                            && info.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                        try {
                            updateManager.startUpdateFlowForResult(info, AppUpdateType.IMMEDIATE, this, UPDATE_REQUEST_CODE);
                        } catch (IntentSender.SendIntentException e) {
                            Log.w("InAppUpdate", "Cannot start the update", e);
                        }
                    }
                })
                .addOnFailureListener(e -> Log.w("InAppUpdate", "Update check failed", e));
    }
}
