/*
 * A JUnit method that asserts nothing. run owns an ApiServer only when it could bind the port
 * itself. show builds whatever launcher class exists, prints the visible texts of its window and
 * draws the decor view into a bitmap. NATIVE graphics mode makes Robolectric draw real pixels into
 * that bitmap.
 */
package uk.co.teldera.isubway;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.net.BindException;

import apiserver.ApiServer;
import playservices.PlayServicesDevice;
import playstore.PlayStoreDevice;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The README's run command (not one of the tests): starts the API stand-in server on port 8765 (the
 * api_base_url of the app) and puts the Play Store's billing stand-in on the device (its base class puts the
 * Play services stand-in there), then the program as Android would, from BerlinApplication and the
 * launcher activity, prints the texts the screen shows and saves a PNG of it to the file named by
 * -Dscreen (default target/screen.png).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunScreen extends PlayServicesDevice {

    @Test
    public void run() throws Exception {
        // Stays null when the port is taken, which tells the finally block that this run has no
        // server to stop.
        ApiServer server = null;
        try {
            server = ApiServer.start(ApiServer.DEFAULT_PORT);
            System.out.println("API stand-in server: " + server.baseUrl());
        } catch (BindException e) {
            System.out.println("Port " + ApiServer.DEFAULT_PORT + " is taken: the API stand-in server of another run answers.");
        }
        PlayStoreDevice.install();
        try {
            show();
        } finally {
            if (server != null) {
                server.stop();
            }
        }
    }

    private void show() throws Exception {
        System.out.println("Application: " + RuntimeEnvironment.getApplication().getClass().getName());
        Class<? extends Activity> launcher;
        try {
            // The launcher is loaded by name, so a ClassNotFoundException ends the run with only
            // the Application started, instead of failing.
            launcher = Class.forName("uk.co.teldera.isubway.ui.HomeActivity").asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            System.out.println("The launcher activity is not in the build yet: the Application alone started.");
            return;
        }
        Activity activity = Robolectric.buildActivity(launcher).setup().get();
        // setup takes the activity to resumed and visible; idling then runs work it posted, so the
        // texts and the picture include that work.
        ShadowLooper.idleMainLooper();
        View root = activity.getWindow().getDecorView();
        System.out.println("Screen of " + launcher.getName() + ":");
        printTexts(root);
        // An unmeasured view has width or height 0, which createBitmap rejects, so each side is at
        // least 1 pixel.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File(System.getProperty("screen", "target/screen.png")).getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + png);
    }

    private static void printTexts(View view) {
        // A view that is not VISIBLE is skipped along with all its children; empty texts are left
        // out too.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
