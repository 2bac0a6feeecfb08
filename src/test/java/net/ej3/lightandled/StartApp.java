package net.ej3.lightandled;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Instant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start, not a test: ActMain under Robolectric as a phone runs it. The phone gives its part
 * (today's time, battery at 80 %, a last known location, the camera); ActMain goes through its whole start
 * (create, start, resume, visible), its refresh loop runs for three seconds, and the main window
 * is saved as target/main-screen.png. Run by the README's start command; surefire's default run
 * leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /**
     * Asserts nothing: it only drives the app and saves a screenshot.
     */
    @Test
    public void start() throws Exception {
        // The app's clock is Robolectric's: it starts at today's time.
        SystemClock.setCurrentTimeMillis(Instant.now().toEpochMilli());
        Phone.camera();
        Phone.battery(80, 0);
        // A GPS fix 60 s old with 10 m accuracy.
        Phone.location(LocationManager.GPS_PROVIDER, 40.4168, -3.7038, 60000L, 10.0f);

        ActMain main = Robolectric.buildActivity(ActMain.class).setup().get();
        // Runs the main looper's tasks that fall due within 3 s, which includes the refresh loop's
        // delayed posts.
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);

        View window = main.getWindow().getDecorView();
        // The decor view has a size only after setup's layout. A size of 0 would make createBitmap
        // throw.
        Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(screen));
        // Relative to the working directory. If target does not exist, opening the stream throws.
        File png = new File("target/main-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Main screen saved: " + png.getAbsolutePath());
    }
}
