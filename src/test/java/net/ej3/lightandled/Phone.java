package net.ej3.lightandled;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.SystemClock;
import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystem;

import net.ej3.hardware.Flashlight;
import net.ej3.util.DeviceReport;
import net.ej3.util.ShapeDrawer;
import net.ej3.util.TextRenderer;
import net.ej3.views.PromoAdsSimpleView;

/**
 * Test helper: the phone's part (battery, location) through Robolectric's shadows, and the app's
 * static state set back to its first values before each test, as a new process would have it.
 */
public class Phone {

    /**
     * The classes whose static, non-final fields reset() snapshots and restores. A class that
     * keeps state between tests must be listed here, or a test starts with the previous test's
     * values.
     */
    private static final Class<?>[] STATEFUL = {AppData.class, ActMain.class, ActConfig.class,
            ActBuy.class, Biller.class, TextRenderer.class, ShapeDrawer.class, DeviceReport.class,
            PromoAdsSimpleView.class, Flashlight.class};

    /**
     * Null until the first reset(), which fills it once, so it keeps the values as first loaded,
     * before any test changed them.
     */
    private static Map<Field, Object> initial = null;

    /** The tests' "now": 2021-06-21 10:00:00 UTC. */
    public static final long NOW = 1624269600000L;

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The title of the alert dialog shown last. */
    public static String latestTitle() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
    }

    /** The address of the activity started next. */
    public static String opened() {
        // getNextStartedActivity takes the intent off Robolectric's queue, so each call sees the
        // next start. With nothing started it gives null, and this call then fails.
        return shadowOf(app()).getNextStartedActivity().getDataString();
    }

    /**
     * A new process: the app's statics as first loaded, no purchase, logs cleared, the clock at
     * NOW in UTC.
     */
    public static void reset() throws Exception {
        boolean first = (initial == null);
        if (first) {
            initial = new HashMap<Field, Object>();
        }
        for (Class<?> c : STATEFUL) {
            for (Field f : c.getDeclaredFields()) {
                // Static finals are left alone, so the contents of a final array or collection are
                // never restored.
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
                    // Lets reset() read and set private fields too.
                    f.setAccessible(true);
                    if (first) {
                        // Stores a copy, so later writes into a live array cannot change the
                        // snapshot.
                        initial.put(f, copy(f.get(null)));
                    }
                    // Sets a fresh copy each time, so one test's changes to an array do not reach
                    // the next reset.
                    f.set(null, copy(initial.get(f)));
                }
            }
        }
        // The billing stub's owned set is static and not in STATEFUL, so it is cleared here.
        com.a.a.a.a.c.setOwned("net.ej3.lightandled.full", false);
        ShadowLog.clear();
        // A fixed zone and clock, so the times the app formats can be compared with constants.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        SystemClock.setCurrentTimeMillis(NOW);
    }

    /** The app's preferences file, to edit before a start. */
    public static SharedPreferences.Editor prefs() {
        // Mode 0 is MODE_PRIVATE. The caller must apply or commit the edits before the app starts.
        return app().getSharedPreferences("net.ej3.lightandled.SharedPreferences.data", 0).edit();
    }

    /** What the app has written to the log under its tag, a line each. */
    public static String log() {
        StringBuilder lines = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("LED")) {
            lines.append(item.msg).append('\n');
        }
        return lines.toString();
    }

    /** Taps a button of the dialog, as a person would. */
    public static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // Runs the work the click posted to the main looper, such as the dismissal, before the
        // caller checks the result.
        ShadowLooper.idleMainLooper();
    }

    /** The texts that a view draws, in order. */
    public static List<String> drawnText(View view) {
        final List<String> texts = new ArrayList<String>();
        // The view must already be laid out: a zero width or height makes createBitmap throw.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
                // Still draws, so the bitmap matches what the view would show.
                super.drawText(text, x, y, paint);
            }
        });
        return texts;
    }

    /**
     * Arrays get a shallow clone, so their elements are shared. A StringBuilder always comes back
     * empty, whatever it held. Any other value, lists and maps included, is shared as it is.
     */
    private static Object copy(Object value) {
        if (value instanceof int[]) {
            return ((int[]) value).clone();
        } else if (value instanceof Object[]) {
            return ((Object[]) value).clone();
        } else if (value instanceof StringBuilder) {
            return new StringBuilder();
        }
        return value;
    }

    /** A back camera with its flash. */
    public static void camera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
    }

    /** The sticky battery broadcast: level in percent, plugged 0 when on battery. */
    public static void battery(int level, int plugged) {
        // A scale of 100 makes the level a percentage. Being sticky, the broadcast is what a
        // registerReceiver call with a null receiver returns.
        app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_PLUGGED, plugged));
    }

    /** A last known location of the given provider, of the given age and accuracy. */
    public static Location location(String provider, double latitude, double longitude, long ageMs,
            float accuracy) {
        Location l = new Location(provider);
        l.setLatitude(latitude);
        l.setLongitude(longitude);
        l.setAccuracy(accuracy);
        // The age is measured from Robolectric's clock, so after reset() a fix with ageMs 60000
        // has a time of NOW - 60000.
        l.setTime(ShadowSystem.currentTimeMillis() - ageMs);
        shadowOf((LocationManager) app().getSystemService(LocationManager.class))
                .setLastKnownLocation(provider, l);
        return l;
    }
}
