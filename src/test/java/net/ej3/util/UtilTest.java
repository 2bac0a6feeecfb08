/*
 * Exercises the util helpers and the app's shared UI paths under Robolectric with native graphics:
 * sun times against almanac values, text cut to a width, shape clipping, tracker log lines under
 * the analytics setting, dialogs shown from another thread, and the flashlight with no camera.
 * Each test begins with Phone.reset. The tracker and dialog tests then add a back camera and an 80
 * % battery before building ActMain, whose start already sends the first tracker hits.
 */
package net.ej3.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.format.Time;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import net.ej3.hardware.Flashlight;
import net.ej3.lightandled.ActMain;
import net.ej3.lightandled.AppData;
import net.ej3.lightandled.DialogHelper;
import net.ej3.lightandled.Phone;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UtilTest {

    @Before
    public void setUp() throws Exception {
        Phone.reset();
    }

    /** Minutes between the time and hour:minute of its own day, in its own zone. */
    static int minutesFrom(Time t, int hour, int minute) {
        // Only hour and minute are compared and the date is ignored, so a sunrise at 04:44 checked
        // against 04:43 gives 1.
        return (t.hour * 60 + t.minute) - (hour * 60 + minute);
    }

    /**
     * A tracker hit is an app log line under tag LED that begins with "Tracker: "; substring(9)
     * strips those nine characters.
     */
    static List<String> trackerHits() {
        List<String> hits = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("LED")) {
            if (item.msg.startsWith("Tracker: ")) {
                hits.add(item.msg.substring(9));
            }
        }
        return hits;
    }

    @Test
    public void sunTimesMatchTheAlmanac() {
        // London, 2021-06-21 (BST): sunrise 04:43, sunset 21:21
        Time[] london = SunCalc.getSunTimes(0, 21, 6, 2021, 51.5074, -0.1278, "Europe/London");
        // getSunTimes takes a one-based month (6 is June); index 0 is sunrise and index 1 is
        // sunset, and each must be within two minutes of the almanac.
        assertEquals(21, london[0].monthDay);
        assertTrue(Math.abs(minutesFrom(london[0], 4, 43)) <= 2);
        assertTrue(Math.abs(minutesFrom(london[1], 21, 21)) <= 2);
        // New York, 2021-12-21 (EST): sunrise 07:16, sunset 16:32
        Time[] newYork = SunCalc.getSunTimes(0, 21, 12, 2021, 40.7128, -74.0060, "America/New_York");
        assertTrue(Math.abs(minutesFrom(newYork[0], 7, 16)) <= 2);
        assertTrue(Math.abs(minutesFrom(newYork[1], 16, 32)) <= 2);

        // a day offset across the month's end, and the same instants in another zone
        Time[] nextDay = SunCalc.getSunTimes(1, 30, 6, 2021, 51.5074, -0.1278, "UTC");
        // A one-day offset from 30 June lands on 1 July, which reads as month 6 because Time.month
        // is zero-based.
        assertEquals(1, nextDay[0].monthDay);
        assertEquals(6, nextDay[0].month);
        // The same sunrise instant reads one hour earlier in UTC than in British Summer Time,
        // which is UTC+1.
        assertEquals(london[0].hour - 1, SunCalc.getSunTimes(0, 21, 6, 2021, 51.5074, -0.1278, "UTC")[0].hour);
    }

    @Test
    public void drawTextTruncatesToTheWidth() {
        // TextRenderer.init runs before any drawing; the canvas override only records each string
        // and paints nothing.
        TextRenderer.init(Phone.app());
        final List<String> drawn = new ArrayList<String>();
        Canvas canvas = new Canvas(Bitmap.createBitmap(200, 50, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                drawn.add(text);
            }
        };
        // The last argument is the width to fit: at 110 the text is cut and ends in U+FFFD, at 40
        // only S. is left, and at 0 the whole word is drawn, so 0 sets no limit.
        TextRenderer.drawText(canvas, 4, "Sunset tomorrow", 0, 25, 20, 4, 0, 0, 255, true, false, false, Paint.Style.FILL, 110);
        TextRenderer.drawText(canvas, 4, "Sunrise", 0, 25, 20, 4, 0, 0, 255, true, false, false, Paint.Style.FILL, 40);
        TextRenderer.drawText(canvas, 4, "Sunrise", 0, 25, 20, 4, 0, 0, 255, true, false, false, Paint.Style.FILL, 0);

        assertEquals(Arrays.asList("Sunset to\ufffd", "S.", "Sunrise"), drawn);
    }

    @Test
    public void shapesStayInsideTheCallersClip() {
        ShapeDrawer.initialize(Phone.app());
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Only the left half, x from 0 to 19, may be painted; each shape below crosses x = 20.
        canvas.clipRect(0, 0, 20, 40);
        ShapeDrawer.drawCircle(canvas, 20, 10, 8, Color.RED, 255);
        ShapeDrawer.drawAlignedRect(canvas, 10, 20, 20, 4, 7, Color.RED, 255);
        ShapeDrawer.drawRoundRect(canvas, 10, 26, 20, 4, 1, 1, 7, Color.RED, 255);
        ShapeDrawer.drawLine(canvas, 10, 34, 30, 34, 2, Color.RED, 255);
        // On each shape's row, x = 15 inside the clip is red and x = 25 outside stays transparent
        // (0), so the shapes respect the caller's clip.
        for (int y : new int[] {10, 22, 28, 34}) {
            assertEquals(Color.RED, bitmap.getPixel(15, y));
            assertEquals(0, bitmap.getPixel(25, y));
        }
    }

    @Test
    public void trackerSendsHitsUnderTheConfigOnlyWhileAnalyticsIsOn() {
        Phone.camera();
        Phone.battery(80, 0);
        // setup() runs the main looper, so the ad failure posted during the start has already been
        // reported when the hits are read: first the main screen, then the failure event.
        ActMain main = Robolectric.buildActivity(ActMain.class).setup().get();
        List<String> hits = trackerHits();
        assertEquals("UA-00000000-1 screen SCREEN_MAIN", hits.get(0));
        assertTrue(hits.get(1).startsWith("UA-00000000-1 event Ads/Banner/AdFailedToLoad/"));

        // the consent dialog (preset 3): disable is stored, and nothing is sent after it
        DialogHelper.showPresetDialog(main, 3);
        // Preset 3 is the consent dialog and its negative button turns analytics off; Phone.click
        // runs the looper after the tap, so the stored setting can be read right away.
        Phone.click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertFalse(Phone.app().getSharedPreferences("net.ej3.lightandled.SharedPreferences.data", 0)
                .getBoolean("cfgAnalytics", true));
        // Clearing the log drops the hits from the start, so an empty list proves nothing was sent
        // after opting out.
        ShadowLog.clear();
        AppData.logClick("btnMainConfig");
        AppData.logPurchase("net.ej3.lightandled.full");
        assertTrue(trackerHits().isEmpty());

        DialogHelper.showPresetDialog(main, 3);
        // The positive button turns analytics back on, and the next purchase is sent as a Buy
        // event.
        Phone.click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        AppData.logPurchase("net.ej3.lightandled.full");
        assertEquals("UA-00000000-1 event Buy/net.ej3.lightandled.full", trackerHits().get(0));
    }

    @Test
    public void dialogsShowFromAnyThreadAndEachPresetHasItsTitle() throws Exception {
        Phone.camera();
        Phone.battery(80, 0);
        ActMain main = Robolectric.buildActivity(ActMain.class).setup().get();
        String[] titles = {"Network error", "Cannot connect", "Cannot purchase", "Anonymous statistics",
                "Rate Light & LED"};
        // Preset numbers 0 to 4 map in order to these titles.
        for (int preset = 0; preset < titles.length; preset++) {
            DialogHelper.showPresetDialog(main, preset);
            assertEquals(titles[preset], Phone.latestTitle());
        }

        final AlertDialog dialog = new AlertDialog.Builder(main).setTitle("Off the main thread").create();
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                // Called from a worker thread, showDialog only posts to the main looper, so the
                // dialog stays hidden until the looper runs.
                DialogHelper.showDialog(dialog);
            }
        });
        worker.start();
        worker.join();
        assertFalse(dialog.isShowing());
        ShadowLooper.idleMainLooper();
        assertTrue(dialog.isShowing());
    }

    @Test
    public void flashlightWithoutACameraDoesNothing() {
        // Phone.camera is not called here, so no camera exists; each call returns without throwing
        // and the camera field stays null.
        Flashlight.open();
        Flashlight.turnOn();
        Flashlight.turnOff();
        Flashlight.release();
        assertNull(Flashlight.camera);
    }
}
