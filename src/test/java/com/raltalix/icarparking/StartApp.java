/*
 * Drives one full start of the app as a device would and leaves a picture of the result for a
 * person to look at. It asserts only that both car pictures arrive, then clears MainService's
 * static state through HostHelper so later tests start clean.
 */
package com.raltalix.icarparking;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.raltalix.icarparking.service.MainService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app in its host, Robolectric: `mvn -B test -Dtest=StartApp`. It grants the overlay
 * and storage permissions as a user would, launches the manifest's launcher activity, creates and
 * binds MainService with the intent the activity asked to bind, and saves the screen as a PNG.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Set before the activity is built, because the activity looks at these permissions during
        // setup.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // The launcher activity is looked up from the manifest rather than named, and get(0) needs
        // at least one match, else this throws IndexOutOfBoundsException.
        ResolveInfo info = app.getPackageManager().queryIntentActivities(launcher, 0).get(0);
        Class<? extends Activity> activityClass = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(activityClass, launcher).setup().get();
        // Must come after setup: it binds with the intent the activity handed to the system while
        // it was being set up, and finds none before that.
        HostHelper.bindRequestedService();
        // Picasso loads both the preview and the overlay picture off the main thread, so the
        // looper is run until each view holds a drawable before anything is drawn.
        HostHelper.waitForPicture(activity.findViewById(R.id.ivCar));
        HostHelper.waitForPicture(MainService.ivCar);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // Picasso's fade-in

        View screen = activity.getWindow().getDecorView();
        // Sized from the decor view's laid-out size, and only the activity window is drawn, so the
        // overlay, added to the WindowManager as its own view, is not in the PNG.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // Resolved against the working directory, which under Maven is the module root, so the
        // file lands in its target folder.
        File file = new File("target/start.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Settings screen saved to " + file + "; overlay attached: " + MainService.isAttach);
        HostHelper.reset();
    }
}
