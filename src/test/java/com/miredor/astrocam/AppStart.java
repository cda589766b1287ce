package com.miredor.astrocam;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.camera2.CameraCharacteristics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.miredor.astrocam.mainscreen.MainActivity;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the app as Android would launch it, under Robolectric, on the stand-in camera;
 * prints the text of every button on the main screen and saves a picture of it as
 * target/main-screen.png. Run with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        MainActivity activity = MainScreen.open(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL).get();
        // A non-null session means the camera opened and the preview started.
        System.out.println("Preview running: " + (activity.cameraController.captureSession != null));
        printButtons(activity.getWindow().getDecorView());

        View root = activity.getWindow().getDecorView();
        // The decor view must already be laid out, since createBitmap throws on a zero width or
        // height.
        Bitmap window = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(window));
        // The preview is a hole in the window where the camera's frames show: black here.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLACK);
        // Drawing the window over black makes its transparent areas come out black in the file.
        new Canvas(picture).drawBitmap(window, 0, 0, null);
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture of the main screen: target/main-screen.png");
    }

    private static void printButtons(View view) {
        if (view instanceof Button) {
            // Each button prints as its resource name and text, with "(hidden)" or "(disabled)"
            // added when that applies.
            System.out.println(view.getResources().getResourceEntryName(view.getId()) + ": " + ((Button) view).getText()
                    + (view.getVisibility() == View.VISIBLE ? "" : " (hidden)") + (view.isEnabled() ? "" : " (disabled)"));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printButtons(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
