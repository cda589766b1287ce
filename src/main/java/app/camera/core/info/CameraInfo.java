/*
 * Picks the first camera that the CameraManager lists as back-facing and keeps its id and
 * characteristics for the rest of the app. If no camera faces back or the list cannot be read,
 * both fields stay null and the failure is only logged.
 */
package app.camera.core.info;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.util.Log;

/**
 * The back camera of the device and its characteristics.
 */
public class CameraInfo {

    public String cameraId;
    public CameraCharacteristics characteristics;

    public CameraInfo(Context context) {
        CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        try {
            for (String id : manager.getCameraIdList()) {
                CameraCharacteristics candidate = manager.getCameraCharacteristics(id);
                Integer facing = candidate.get(CameraCharacteristics.LENS_FACING);
                // LENS_FACING may be absent, so null is checked before the value is unboxed.
                if (facing != null && facing == CameraCharacteristics.LENS_FACING_BACK) {
                    cameraId = id;
                    characteristics = candidate;
                    // Stops at the first match, so no later back camera is chosen.
                    break;
                }
            }
        } catch (CameraAccessException e) {
            Log.e(CameraInfo.class.getSimpleName(), "Cannot read the cameras", e);
        }
    }

    public int getHardwareLevel() {
        // Unboxes the stored Integer, so characteristics must have been set.
        return characteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);
    }
}
