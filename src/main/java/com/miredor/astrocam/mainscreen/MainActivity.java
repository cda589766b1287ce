/*
 * Runs the main camera screen. It checks permissions, opens the camera only on FULL or LEVEL_3
 * hardware, and drives single shots or multi-frame series with a countdown, a per-second exposure
 * status and a folder for each series. checkPermissions is the entry point on every start. When
 * the selected camera differs from the last one, it rebuilds the ISO, shutter, white balance and
 * focus controllers and resets format, timer and frame settings, then refreshes every label. A
 * capture flows from takePictureSetup through a countdown runnable to startIntervalometer, which
 * queues savers and sends the request; onCaptureSaved then either schedules the next frame or
 * restores the idle screen. The fields capturing, frameCount, captureIndex, intervalRunning and
 * cancelAfterCapture carry the state between these steps and the cancel path.
 */
package com.miredor.astrocam.mainscreen;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.params.RggbChannelVector;
import android.media.Image;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.util.Size;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.camera.core.ChoiceDialog;
import app.camera.settings.ApertureClickListener;
import app.camera.settings.ApertureController;
import app.camera.settings.FinishOnClickListener;
import app.camera.settings.FocalLengthClickListener;
import app.camera.settings.FocalLengthSelector;
import app.camera.settings.DialogCancelListener;
import app.camera.settings.DismissDialogListener;
import app.camera.settings.FocusModeClickListener;
import app.camera.astro.controls.FocusSelector;
import app.camera.settings.InAppUpdateActivity;
import app.camera.settings.MainActivityRef;
import app.camera.settings.ManualInputConfirmListener;
import app.camera.settings.PresetClickListener;
import app.camera.settings.NumericFieldController;
import app.camera.settings.ResolutionItemClickListener;
import app.camera.settings.SaveFormatController;
import app.camera.settings.ShutterClickListener;
import app.camera.settings.TimerDialogController;
import app.camera.settings.WhiteBalanceClickListener;
import app.camera.astro.controls.WhiteBalanceSelector;
import app.camera.core.info.CameraInfo;
import app.camera.astro.hardware.FocusController;
import app.camera.astro.hardware.IsoController;
import app.camera.astro.hardware.ShutterSpeedController;
import app.camera.astro.hardware.WhiteBalanceController;
import app.settings.ui.SettingsActivity;
import app.settings.PermissionUtils;

import com.miredor.astrocam.R;
import com.miredor.astrocam.otherscreens.AboutActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Set;

import me.aflak.ezcam.AutoFitTextureView;
import me.aflak.ezcam.CameraOpenCallback;
import me.aflak.ezcam.EZCam;
import me.aflak.ezcam.EZCamCallback;

public class MainActivity extends InAppUpdateActivity implements EZCamCallback, View.OnLongClickListener {
    /**
     * Returns the AstroCam folder under the public DCIM directory and creates it and any missing
     * parents on each call. Single shots save here directly, and the series subfolders built in
     * startIntervalometer start from this path.
     */
    public static String getSaveDirectory() {
        String saveDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + File.separator + "AstroCam";
        new File(saveDirectory).mkdirs();
        return saveDirectory;
    }

    
    /**
     * True from the first shutter press until the last frame is saved or the series is cancelled.
     * A press while it is true takes the cancel branch of takePictureSetup, and info, settings and
     * the About menu item do nothing.
     */
    public boolean capturing = false;
    /**
     * activeButton is the settings button whose choice list is shown in recyclerView, or null when
     * none is shown; pressing the same button again hides the list.
     */
    public Button activeButton = null, shutterSpeedButton, isoButton,
            whiteBalanceButton, focusButton, focalLengthButton,
            apertureButton, frameCountButton, fileTypeButton, timerButton;
    
    /**
     * frameCount counts the frames still to take and drops by one after each save.
     * defaultFrameCount is what it returns to when a series ends. captureIndex is the zero-based
     * number of the current frame. With 5 frames, the third capture has captureIndex 2 and
     * frameCount 3, so the status reads 3/5.
     */
    public int frameCount = 1, defaultFrameCount = frameCount, captureIndex = 0;
    /**
     * Folder the current capture saves into. It is set on the first frame of a series and reused
     * by that series' later frames.
     */
    public String savePath;
    public Runnable intervalRunnable;
    /**
     * Main-looper handler, replaced for every countdown and every exposure. The countdown runnable
     * reads this field each time it reposts itself.
     */
    public Handler handler;
    public MainActivityRef isoSettings;
    public MainActivityRef shutterHolder;
    public FocalLengthSelector focalLengthSettings;
    public ApertureController apertureSettings;
    public FocusSelector focusSettings;
    public WhiteBalanceSelector whiteBalanceSettings;
    public RecyclerView recyclerView;
    public ImageButton shutterButton;
    public TextView toastView;
    public ImageView previewView;
    public Runnable countdownRunnable;
    public Menu menu;
    public CameraInfo cameraInfo;
    /**
     * cameraId is filled by initCamera. lastCameraId remembers the camera the controllers were
     * last built for, so checkPermissions rebuilds them only when the camera changes.
     */
    public String cameraId = null, lastCameraId = null;
    public Size previewSize = null;
    public RggbChannelVector colorGains;
    public FocusController focusController;
    public float focusDistance = 0;
    public ShutterSpeedController shutterSpeedController;
    /**
     * Exposure time in nanoseconds; it starts at one second and is replaced by the shutter
     * controller's default when a camera is set up. Status texts divide it by 1,000,000,000 with
     * integer division, so 2,500,000,000 shows as 2s.
     */
    public long exposureNanos = 1000000000;
    public IsoController isoController;
    /**
     * Sensor sensitivity sent as SENSOR_SENSITIVITY; replaced by the ISO controller's default when
     * the camera changes.
     */
    public int iso = 800;
    public WhiteBalanceController whiteBalanceController;
    /**
     * intervalRunning is true from the moment an exposure is sent until its save is handled.
     * cancelAfterCapture records a cancel press made during that time, so the series stops after
     * the current frame.
     */
    public boolean firstRun = true, resumePending = false, cancelAfterCapture = false,
            intervalRunning = false;
    public EZCam cameraController;
    public TimerDialogController timerController;
    public SaveFormatController saveFormatController;
    public NumericFieldController intervalController;
    public final String TAG = MainActivity.class.getSimpleName();
    public AutoFitTextureView textureView;

    public boolean autoFocusEnabled = false;

    /**
     * If any permission in PermissionUtils.requiredPermissions is missing, it requests them all;
     * the answer arrives in onRequestPermissionsResult, which calls back here once they are
     * granted. With everything granted, it creates CameraInfo once, opens the camera and refreshes
     * all labels.
     */
    public final void checkPermissions() {
        boolean allGranted = true;
        // Stops at the first missing permission, since one is enough to request the whole set.
        for (String permission : PermissionUtils.requiredPermissions) {
            if (ContextCompat.checkSelfPermission(getApplicationContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
                break;
            }
        }

        if (!allGranted) {
            boolean showRationale = false;
            for (String permission : PermissionUtils.requiredPermissions) {
                showRationale = showRationale || ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
            }
            // Request code 1 is the only case onRequestPermissionsResult handles.
            ActivityCompat.requestPermissions(this, PermissionUtils.requiredPermissions, 1);
        } else {
            // resume
            if (cameraInfo == null)
                cameraInfo = new CameraInfo(this);
            initCamera();
            // An unsupported camera leaves only the dialog that finishes the activity.
            if (cameraId == null)
                return;

            // Settings from a previous camera may not fit the new one, so every controller and
            // selection is rebuilt. On the first start lastCameraId is null, so this block runs
            // then too.
            if (!cameraId.equals(lastCameraId)) {
                // Drops any choice list built for the old camera from the screen.
                recyclerView.setAdapter(null);
                // init controllers
                isoController = new IsoController(cameraInfo);
                iso = isoController.defaultIso;
                shutterSpeedController = new ShutterSpeedController(cameraInfo);
                exposureNanos = shutterSpeedController.defaultExposure;
                whiteBalanceController = new WhiteBalanceController(cameraInfo);
                colorGains = whiteBalanceController.gains;
                focusController = new FocusController(cameraInfo);
                focusDistance = focusController.defaultDistance;

                shutterSpeedController.init();
                isoController.init();
                whiteBalanceController.init();
                focusController.init();
                focalLengthSettings.selectDefaultFocal();
                apertureSettings.reset();

                // Back to the first file type and the first resolution
                saveFormatController.saveFormat = 0;
                // Takes the first key of the resolution map. An empty map would make get(0) throw,
                // so at least one resolution must exist.
                saveFormatController.resolutionKey = new ArrayList<>(saveFormatController.getResolutions().keySet()).get(0);
                previewSize = saveFormatController.getResolutions().get(saveFormatController.resolutionKey);

                timerController.reset();

                // Back to a single frame without interval
                intervalController.interval = 0;
                frameCount = 1;
                defaultFrameCount = 1;
                // Recorded last, so a later start with the same camera keeps the user's choices.
                lastCameraId = cameraId;
            }

            // Labels are refreshed on every start, whether or not the camera changed.
            updateShutterLabel();

            updateFocusLabel();

            updateWhiteBalanceLabel();

            updateIsoLabel();

            apertureSettings.updateLabel();
            focalLengthSettings.updateLabel();
            updateFrameCountLabel();
            timerController.updateLabel();
            saveFormatController.applyResolution();
            saveFormatController.updateFormatButton();
        }
    }

    /**
     * When the hardware level is neither FULL nor LEVEL_3, it shows a non-cancelable dialog and
     * returns with cameraId unchanged. Otherwise it creates a new EZCam, selects the camera with
     * the current save format and preview size, and opens it on a new background HandlerThread.
     * This activity is registered as the static EZCam.callback before the camera opens.
     */
    public final void initCamera() {
        switch (cameraInfo.getHardwareLevel()) {
            // FULL devices hide the file type button and then fall through to the LEVEL_3 break,
            // so both levels go on to open the camera.
            case CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_FULL:
                fileTypeButton.setVisibility(View.GONE);
            case CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_3:
                break;
            default:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getResources().getString(R.string.device_not_supported_dialog_title));
                builder.setMessage(getResources().getString(R.string.device_not_supported_dialog_text));
                builder.setCancelable(false);
                builder.setPositiveButton(builder.getContext().getText(R.string.okay), new FinishOnClickListener(this));
                builder.create().show();
                return;
        }

        // A fresh controller is made on every call, including the call from restartCamera after
        // close.
        cameraController = new EZCam(this);
        cameraId = cameraInfo.cameraId;
        // The callback is static, which is why onStop sets it back to null.
        EZCam.callback = this;
        cameraController.selectCamera(cameraId, saveFormatController.saveFormat, previewSize);

        textureView = findViewById(R.id.textureView);

        Log.d(TAG, "Cam init");

        // Open the camera on a background thread, reporting an error if that is not possible
        String error;
        // Without CAMERA permission openCamera is never called, and the message goes to
        // reportError instead.
        if (ContextCompat.checkSelfPermission(cameraController.context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            error = "You don't have the required permissions.";
        } else {
            // The thread and handler are stored on the controller, so the open callback and later
            // captures in startIntervalometer run on this thread.
            cameraController.handlerThread = new HandlerThread("EZCam");
            cameraController.handlerThread.start();
            cameraController.handler = new Handler(cameraController.handlerThread.getLooper());
            try {
                cameraController.cameraManager.openCamera(cameraController.cameraId, new CameraOpenCallback(cameraController, 1, textureView), cameraController.handler);
                // On success the error path below is skipped; errors only reach reportError through
                // the two branches above.
                return;
            } catch (CameraAccessException e) {
                error = e.getMessage();
            }
        }
        cameraController.reportError(error);
    }

    @Override
    public void onCameraReady() {
        focusSettings.applyFocusMode();
        whiteBalanceSettings.apply();
        cameraController.applyRequestParameters();
        Log.d(TAG, "Starting preview");
        showShutterButton();
    }

    @Override
    public void onCameraDisconnected() {
        Log.e(TAG, "Camera disconnected");
    }

    @Override
    public void onCaptureResult(Image capturedImage, CaptureResult captureResult) {
        try {
                if (!whiteBalanceSettings.customWbEnabled)
                    if (captureResult != null) {
                        whiteBalanceSettings.customWbEnabled = true;
                        captureResult.get(CaptureResult.COLOR_CORRECTION_TRANSFORM).copyElements(WhiteBalanceSelector.colorTransformMatrix, 0);
                    }
        } catch (Exception e) {
            Log.e(TAG, " ", e);
        }
    }

    @Override public void onError(String message) {
        Log.e(TAG, message);
    }

    @Override
    public void onCaptureSaved(byte[] saved, CameraCharacteristics characteristics, CaptureResult result) {

        runOnUiThread(() -> {
            frameCount--;
                if (frameCount > 0) {
                    captureIndex++;
                    // Cleared before the next frame so that a cancel press during the interval
                    // countdown stops the series at once instead of waiting for a capture.
                    intervalRunning = false;
                    cancelAfterCapture = false;
                    takePictureSetup(null);
                } else {
                        previewView.setImageBitmap(null);
                        previewView.setVisibility(View.GONE);
                        frameCount = defaultFrameCount;
                        captureIndex = 0;
                        shutterButton.setImageDrawable(getDrawable(R.drawable.ic_camera_24dp_primary_text));
                        showShutterButton();
                        toastView.setVisibility(View.GONE);
                        toastView.setText("");
                        capturing = false;
                        enableControls();
                        intervalRunning = false;
                        cancelAfterCapture = false;
                }
        });
        }

    /**
     * Opens the intervalometer dialog filled with the current frame count and interval. OK passes
     * both fields to ManualInputConfirmListener, and Cancel goes to DialogCancelListener; both
     * receive intervalController.
     */
    public void showEditDialog(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Intervalometer Settings");
        View dialogView = getLayoutInflater().inflate(R.layout.intervalometer_dialog, null);
        EditText frameCountField = dialogView.findViewById(R.id.frame_count_num);
        EditText intervalField = dialogView.findViewById(R.id.interval_num);
        frameCountField.setText(String.valueOf(frameCount));
        intervalField.setText(String.valueOf(intervalController.interval));
        // Only the frame count field gets the focus-change validator.
        frameCountField.setOnFocusChangeListener((focusedView, hasFocus) -> NumericFieldController.validateOnFocusChange(frameCountField, focusedView, hasFocus));
        builder.setView(dialogView);
        builder.setPositiveButton(android.R.string.ok, new ManualInputConfirmListener(intervalController, frameCountField, intervalField));
        builder.setNegativeButton(builder.getContext().getText(android.R.string.cancel), new DialogCancelListener(intervalController));
        AlertDialog dialog = builder.create();
        // Shown without focus first so the system bars stay hidden
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        SaveFormatController.applyImmersiveFlags(dialog.getWindow());
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        saveFormatController.styleDialogButtons(dialog);
        // Focus is allowed again after show and button styling, so the text fields can take input.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    /**
     * Lists the resolution keys and checks the current one. The items array and the checked index
     * both come from the same key set, so their positions match. A key that is not in the map
     * gives indexOf -1, and then no item is checked.
     */
    public void showRadioButtonDialog(View view) {
        Set<String> resolutionKeys = saveFormatController.getResolutions().keySet();
        String[] items = new String[resolutionKeys.size()];
        resolutionKeys.toArray(items);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Choose resolution");
        int checkedItem = new ArrayList<>(saveFormatController.getResolutions().keySet()).indexOf(saveFormatController.resolutionKey);
        builder.setSingleChoiceItems(items, checkedItem, null);
        builder.setNegativeButton("Cancel", new DismissDialogListener(saveFormatController));
        AlertDialog dialog = builder.create();
        ListView listView = dialog.getListView();
        // Item clicks are handled by ResolutionItemClickListener, which receives the list and the
        // dialog.
        listView.setOnItemClickListener(new ResolutionItemClickListener(saveFormatController, listView, dialog));
        // Shown without focus first so the system bars stay hidden
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        SaveFormatController.applyImmersiveFlags(dialog.getWindow());
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        saveFormatController.styleDialogButtons(dialog);
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    public void showTimerDialog(View view) {
        timerController.showTimerDialog(view);
    }

    /**
     * Changes the normally displayed activity status text to a countdown text.
     *
     * @param countdown the number of seconds to count down, while capturing
     */
    public final void showCountdown(int countdown) {
        // The total is captureIndex + frameCount because frameCount counts only the frames still
        // left; on frame 2 of 4, captureIndex 1 plus frameCount 3 gives 2/4.
        String newToastText = "Capturing " + (captureIndex + 1)
                + "/" + (captureIndex + frameCount);
        if (countdown > 0)
            newToastText = newToastText + " in " + countdown + "s";
        else if (countdown == 0) {
            int exposureSeconds = (int) (exposureNanos / 1000000000);
            showCaptureStatus(0, exposureSeconds);
        }
        showToast(newToastText);
    }

    /**
     * Changes the normally displayed activity status text to an exposure progress text.
     *
     * @param exposureSeconds the number of seconds passed from the starting point of the exposure
     * @param maximumSeconds maximum number of seconds for the exposure
     */
    public final void showCaptureStatus(int exposureSeconds, int maximumSeconds) {
        String newToastText;
            newToastText = "Capturing " + (captureIndex + 1)
                    + "/" + (captureIndex + frameCount);
            // A negative exposureSeconds leaves only the frame counter.
            if (exposureSeconds >= 0)
                newToastText = newToastText + ". Exposure: "
                        + exposureSeconds + "s/" + maximumSeconds + "s";
        // While a cancel is pending, every update keeps the cancel notice in front. The cancel has
        // already set frameCount to 1, so the total shrinks to the current frame: frame 2 of 5
        // then reads "Cancelling after this capture. (Capturing 2/2. Exposure: 4s/10s)".
        if (cancelAfterCapture)
            newToastText = "Cancelling after this capture. (" + newToastText + ")";
        showToast(newToastText);
    }

    /**
     * Changes the normally displayed activity status text.
     *
     * @param text the text to display in the status view
     */
    public final void showToast(String text) {
        toastView.setText(text);
        toastView.setVisibility(View.VISIBLE);
    }

    /**
     * A non-null view means a shutter press; null means the next frame of a running series,
     * started by onCaptureSaved. A press while idle, or any series step, sets the manual capture
     * parameters and starts a countdown. A press while capturing takes the cancel branch.
     */
    public void takePictureSetup(View view) {
        boolean isInitialClick = view != null;
        if (!isInitialClick || !capturing) {
            capturing = true;

            // Controls are locked only on the first press; later frames find them already
            // disabled.
            if (isInitialClick) {
                shutterSpeedButton.setEnabled(false);
                isoButton.setEnabled(false);
                whiteBalanceButton.setEnabled(false);
                focusButton.setEnabled(false);
                focalLengthButton.setEnabled(false);
                apertureButton.setEnabled(false);
                frameCountButton.setEnabled(false);
                fileTypeButton.setEnabled(false);
                timerButton.setEnabled(false);
                recyclerView.setVisibility(View.INVISIBLE);
                menu.getItem(0).setEnabled(false);
                shutterButton.setImageDrawable(getDrawable(R.drawable.ic_cancel_black_24dp));
            }

            // Auto exposure and autofocus are turned off so the chosen exposure time, ISO and
            // focus distance are used as set.
            cameraController.setRequestParameter(CaptureRequest.CONTROL_AE_MODE, CameraMetadata.CONTROL_AE_MODE_OFF);
            cameraController.setRequestParameter(CaptureRequest.SENSOR_EXPOSURE_TIME, exposureNanos);
            cameraController.setRequestParameter(CaptureRequest.SENSOR_SENSITIVITY,iso);
            cameraController.setRequestParameter(CaptureRequest.CONTROL_AF_MODE, CameraMetadata.CONTROL_AF_MODE_OFF);
            cameraController.setRequestParameter(CaptureRequest.LENS_FOCUS_DISTANCE, focusDistance);
                whiteBalanceSettings.apply();
            // Quality 80 is passed as a byte because JPEG_QUALITY takes a Byte.
            cameraController.setRequestParameter(CaptureRequest.JPEG_QUALITY, (byte) 80);

            int timerSeconds = timerController.getTimerSeconds();
            // The first frame waits for the timer and later frames wait for the interval. With a
            // 10 s timer and a 30 s interval, frame 1 waits 10 s and each later frame waits 30 s.
            int startTimerCountdown = captureIndex != 0 ? intervalController.interval : timerSeconds;

            handler = new Handler();
            // Only a single-frame shot started by a press saves straight into the AstroCam folder;
            // every series gets its own timestamped subfolder.
            final boolean rootDirectory = isInitialClick && frameCount == 1;
                // Shows i and counts it down once per second; at zero it starts the exposure
                // instead of reposting. A countdown of 0 starts at once, and a countdown of 3
                // shows 3, 2, 1 and 0 over about three seconds.
                countdownRunnable = new Runnable() {
                    public int i = startTimerCountdown;

                    public void run() {
                        showCountdown(i);
                        if (i <= 0) {
                            startIntervalometer(rootDirectory);
                        } else {
                            i--;
                            handler.postDelayed(this, 1000);
                        }
                    }
                };
                handler.postDelayed(countdownRunnable, 0);
        } else {
            // Cancel path. frameCount is cut to 1 first, so when a capture is in flight, its save
            // ends the series.
            frameCount = 1;
        if (handler != null) {
            // An exposure already sent is left to finish. The press only marks the cancel and
            // disables the shutter until the save arrives.
            if (intervalRunning) {
                cancelAfterCapture = true;
                showToast("Cancelling after this capture. (" + toastView.getText() + ")");
                shutterButton.setImageDrawable(getDrawable(R.drawable.ic_hourglass_full_black_24dp));
                disableShutterButton();
            } else {
                // During a countdown, both runnables are removed and the idle state is restored at
                // once, the same reset onCaptureSaved does after the last frame.
                handler.removeCallbacks(countdownRunnable);
                handler.removeCallbacks(intervalRunnable);
                previewView.setImageBitmap(null);
                previewView.setVisibility(View.GONE);
                frameCount = defaultFrameCount;
                captureIndex = 0;
        shutterButton.setImageDrawable(getDrawable(R.drawable.ic_camera_24dp_primary_text));
                showShutterButton();
                toastView.setVisibility(View.GONE);
                toastView.setText("");
                capturing = false;
                enableControls();
                intervalRunning = false;
             cancelAfterCapture = false;
            }
        }
        }
    }

    /**
     * Reverses the lock taken on the first shutter press and shows the choice list again.
     */
    public final void enableControls() {
        shutterSpeedButton.setEnabled(true);
        isoButton.setEnabled(true);
        whiteBalanceButton.setEnabled(true);
        focusButton.setEnabled(true);
        // Focal length and aperture are enabled again only when there is a choice.
        focalLengthButton.setEnabled(focalLengthSettings.getFocalLengths().size() > 1);
        apertureButton.setEnabled(apertureSettings.getOptions().size() > 1);
        frameCountButton.setEnabled(true);
        fileTypeButton.setEnabled(true);
        timerButton.setEnabled(true);
        recyclerView.setVisibility(View.VISIBLE);
        menu.getItem(0).setEnabled(true);
    }

    public final void disableShutterButton() {
        // Posted with runOnUiThread, so callers need not be on the UI thread.
        runOnUiThread(() -> {
        shutterButton.setEnabled(false);
        });
    }

    public final void showShutterButton() {
        // Also posted to the UI thread; onCameraReady and onCaptureSaved both rely on it to make
        // the shutter usable.
        runOnUiThread(() -> {
            shutterButton.setVisibility(View.VISIBLE);
            shutterButton.setEnabled(true);
        });
    }

    /**
     * Starts one exposure: a per-second status ticker, the save folder, the capture request and
     * the savers for its outputs. The ticker runs from 0 to exposureSeconds inclusive and then
     * stops by itself; for a 3 s exposure it shows 0s, 1s, 2s and 3s.
     */
    public final void startIntervalometer(boolean rootDirectory) {
        handler = new Handler();
        int exposureSeconds = (int) (exposureNanos / 1000000000);
        showCaptureStatus(0, exposureSeconds);
        intervalRunnable = new Runnable() {
            public int i = 0;
            public void run() {
                if (i <= exposureSeconds) {
                    showCaptureStatus(i, exposureSeconds);
                    i++;
                    handler.postDelayed(this, 1000);
                }
            }
        };
        handler.postDelayed(intervalRunnable, 0);
        // Set before the request is sent, so from here on a cancel press waits for the save.
        intervalRunning = true;
        if (rootDirectory)
            savePath = getSaveDirectory();
        else if (!rootDirectory && captureIndex == 0) {
            savePath = getSaveDirectory() + File.separator + "IMG_"
                    + new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss_SSS",
                    Locale.US).format(new Date());
            new File(savePath).mkdirs();
        }
        cameraController.saveFolder = savePath;

        // JPEG orientation is taken from the sensor orientation alone, not from how the device is
        // held.
        cameraController.captureRequestBuilder.set(CaptureRequest.JPEG_ORIENTATION, cameraController.characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION));
        // Build the capture request

        try {
            // Each request takes the next value of the shared tag counter, and the savers below
            // are stored under that tag.
            cameraController.captureRequestBuilder.setTag(cameraController.requestTag.getAndIncrement());
            CaptureRequest request = cameraController.captureRequestBuilder.build();

            // Queue an image saver, keyed by the request tag, for each output of the current mode
            // Modes 0 and 2 queue a saver in one map and modes 1 and 2 in the other, so mode 2
            // queues both. Each saver also increments the shared counter.
            if (cameraController.mode == 2 || cameraController.mode == 0) {
                EZCam.ImageSaver.Builder saver = new EZCam.ImageSaver.Builder(cameraController.context);
                saver.setCharacteristics(cameraController.characteristics);
                cameraController.jpegSavers.put((Integer) request.getTag(), saver);
                EZCam.pendingSaves.incrementAndGet();
            }
            if (cameraController.mode == 2 || cameraController.mode == 1) {
                EZCam.ImageSaver.Builder saver = new EZCam.ImageSaver.Builder(cameraController.context);
                saver.setCharacteristics(cameraController.characteristics);
                cameraController.rawSavers.put((Integer) request.getTag(), saver);
                EZCam.pendingSaves.incrementAndGet();
            }

            // Sent with the camera thread's handler, so capture callbacks run on that thread.
            cameraController.captureSession.capture(request, cameraController.captureCallback, cameraController.handler);
        } catch (CameraAccessException e) {
            cameraController.reportError(e.getMessage());
        }
    }

    /**
     * Toggles the shutter choice list in the shared recyclerView. The adapter is built once and
     * kept in shutterHolder, and a second press of the same button hides the list. iso, aperture,
     * whiteBalance, focalLength and focus follow the same pattern, each with its own holder and
     * listener.
     */
    public void shutterSpeed(View view) {
        if (activeButton != shutterSpeedButton) {
            if (shutterHolder.adapter == null) {
                shutterHolder.adapter = new ChoiceDialog(shutterSpeedController.getValues(), new ShutterClickListener(shutterHolder), 3);
            }
            recyclerView.setAdapter(shutterHolder.adapter);
            activeButton = shutterSpeedButton;
        } else {
            recyclerView.setAdapter(null);
            activeButton = null;
        }
    }

    public void updateShutterLabel() {
        // The label gets an "s" suffix, so a label of 30 shows as 30s.
        shutterSpeedButton.setText(shutterSpeedController.label + "s");
    }

    public void updateIsoLabel() {
        isoButton.setText("" + iso);
    }

    public void iso(View view) {
        if (activeButton != isoButton) {
            if (isoSettings.adapter == null) {
                isoSettings.adapter = new ChoiceDialog(isoController.getValues(), new PresetClickListener(isoSettings), 3);
            }
            recyclerView.setAdapter(isoSettings.adapter);
            activeButton = isoButton;
        } else {
            recyclerView.setAdapter(null);
            activeButton = null;
        }
    }

    public void aperture(View view) {
        if (activeButton != apertureButton) {
            if (apertureSettings.adapter == null) {
                apertureSettings.adapter = new ChoiceDialog(apertureSettings.getOptions(), new ApertureClickListener(apertureSettings), 0);
            }
            recyclerView.setAdapter(apertureSettings.adapter);
            activeButton = apertureButton;
        } else {
            recyclerView.setAdapter(null);
            activeButton = null;
        }
    }


    public void updateWhiteBalanceLabel() {
            whiteBalanceButton.setText("" + whiteBalanceController.label);
    }

    public void whiteBalance(View view) {
        if (activeButton != whiteBalanceButton) {
            if (whiteBalanceSettings.adapter == null) {
                whiteBalanceSettings.adapter = new ChoiceDialog(whiteBalanceController.getValues(), new WhiteBalanceClickListener(whiteBalanceSettings), 0);
            }
            recyclerView.setAdapter(whiteBalanceSettings.adapter);
            activeButton = whiteBalanceButton;
        } else {
            recyclerView.setAdapter(null);
            activeButton = null;
        }
    }

    public void updateFocusLabel() {
        focusButton.setText("" + focusController.label);
    }

    public void focalLength(View view) {
        if (activeButton != focalLengthButton) {
            if (focalLengthSettings.adapter == null) {
                focalLengthSettings.adapter = new ChoiceDialog(focalLengthSettings.getFocalLengths(), new FocalLengthClickListener(focalLengthSettings), 0);
            }
            recyclerView.setAdapter(focalLengthSettings.adapter);
            activeButton = focalLengthButton;
        } else {
            recyclerView.setAdapter(null);
            activeButton = null;
        }
    }

    public void focus(View view) {
        if (activeButton != focusButton) {
            if (focusSettings.adapter == null) {
                focusSettings.adapter = new ChoiceDialog(focusController.getValues(), new FocusModeClickListener(focusSettings), 1);
            }
            recyclerView.setAdapter(focusSettings.adapter);
            activeButton = focusButton;
        } else {
            recyclerView.setAdapter(null);
            activeButton = null;
        }
    }

    public void info(View view) {
        // Ignored while a capture is running.
        if (!capturing) {
            AboutActivity.launch(this);
        }
    }

    public void settings(View view) {
        // Ignored while a capture is running.
        if (!capturing) {
            SettingsActivity.launch(this);
        }
    }

    public void fileType(View view) {
        saveFormatController.showFormatDialog();
    }

    public void restartCamera() {
        // The shutter is disabled before the camera closes; the onCameraReady path of the reopened
        // camera enables it again.
        disableShutterButton();
        cameraController.close();
        initCamera();
    }

    public void updateFrameCountLabel() {
        // Shows frames and interval together, for example 5|30s.
        frameCountButton.setText(frameCount + "|" + intervalController.interval
                + "s");
    }

    @Override public void onStart() {
        super.onStart();
        // Every start goes through the permission check, which reopens the camera that onStop
        // closed.
        checkPermissions();
        themePrefs.refresh();
        themePrefs.load();
        resetScreenBrightness();
        themePrefs.refresh();
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds views and builds the setting controllers once; the camera is opened later, from
        // onStart.
        setContentView(R.layout.activity_main);

        setFullscreen(true);

        shutterSpeedButton = findViewById(R.id.shutter_speed);
        isoButton = findViewById(R.id.iso);
        whiteBalanceButton = findViewById(R.id.white_balance);
        focusButton = findViewById(R.id.focus);
        focalLengthButton = findViewById(R.id.focal_length);
        apertureButton = findViewById(R.id.aperture);
        frameCountButton = findViewById(R.id.frame_count);
        fileTypeButton = findViewById(R.id.file_type);
        timerButton = findViewById(R.id.timer);
        recyclerView = findViewById(R.id.recycler_view);
        shutterButton = findViewById(R.id.shutter);
        toastView = findViewById(R.id.textview_toast);

        previewView = findViewById(R.id.previewer);

        // Keeps the screen on during long exposures and series.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        timerController = new TimerDialogController(this);

        saveFormatController = new SaveFormatController(this);

        intervalController = new NumericFieldController(this);

        whiteBalanceSettings = new WhiteBalanceSelector(this);

        focusSettings = new FocusSelector(this);

        shutterHolder = new MainActivityRef(this);

        isoSettings = new MainActivityRef(this);

        focalLengthSettings = new FocalLengthSelector(this);

        apertureSettings = new ApertureController(this);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        // Choice lists scroll horizontally, with dividers between items.
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.HORIZONTAL));

        ((AutoFitTextureView)findViewById(R.id.textureView)).setAspectRatio(3000,4000);
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Stored so takePictureSetup and enableControls can toggle the first menu item during a
        // capture.
        this.menu = menu;
        return true;
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        // About opens only when idle; every selection is reported as handled.
        if (item.getItemId() == R.id.action_about) {
            if (!capturing) {
                AboutActivity.launch(this);
            }
        }

        return true;
    }
    @Override public boolean onLongClick(View v) { return false; }

    @Override
    @SuppressLint("NewApi")
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        // The first two results must both be granted to continue. If the system would still show a
        // rationale for both storage and camera, only a toast appears; otherwise the user is sent
        // to the app settings and the activity finishes.
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    // All permissions have been granted
                    checkPermissions();
                } else if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        && shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                    Toast.makeText(MainActivity.this, "Permission denied",
                            Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    // Request permissions from settings
                    Toast.makeText(MainActivity.this,
                            "Please grant required permissions",
                            Toast.LENGTH_LONG).show();
                    PermissionUtils.openAppSettings(this);
                    finish();
                }
                break;
        }
    }

    @Override public void onStop() {
        // Closes the camera and clears the static callback so no result reaches the stopped
        // activity; onStart reopens through checkPermissions.
        super.onStop();
        if (cameraController != null)
            cameraController.close();
        EZCam.callback = null;
        disableShutterButton();
        themePrefs.refresh();
    }
}
