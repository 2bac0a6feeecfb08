/*
 * Runs ActMain with a camera from Phone.camera(), the battery at level 80 through
 * Phone.battery(80, 0), and native graphics so that Phone.drawnText can read back what the strips
 * draw. The tests cover the window setup, the brightness slider, the flash over the activity's
 * life cycle, hiding the controls, the countdown timer, the exit button, both strips, the rate-it
 * prompt and the remaining-time estimate with the power records behind it. seconds() idles the
 * main looper over a span of shadow time, so the screen's timed refreshes run.
 */
package net.ej3.lightandled;

import static android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN;
import static android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.location.LocationManager;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import net.ej3.hardware.Flashlight;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainTest {

    @Before
    public void setUp() throws Exception {
        Phone.reset();
        Phone.camera();
        Phone.battery(80, 0);
    }

    static ActivityController<ActMain> start() {
        return Robolectric.buildActivity(ActMain.class).setup();
    }

    static void seconds(int n) {
        ShadowLooper.idleMainLooper(n, TimeUnit.SECONDS);
    }

    static int visibility(ActMain main, int id) {
        return main.findViewById(id).getVisibility();
    }

    /**
     * Reads the mode from the camera that Flashlight holds, so it works only while that camera is
     * open.
     */
    static String flashMode() {
        return Flashlight.camera.getParameters().getFlashMode();
    }

    @Test
    public void startShowsTheChosenColourAtTheSavedBrightness() {
        Phone.prefs().putInt("cfgScreenColor", 0xff336699).putInt("cfgScreenBrightness", 40).commit();
        ActMain main = start().get();

        assertEquals(0xff336699, ((ColorDrawable) main.findViewById(R.id.layMain).getBackground()).getColor());
        // Brightness 40 becomes 0.4 for the window. The mask checks both the keep-on and the
        // fullscreen flags at once.
        assertEquals(0.4f, main.getWindow().getAttributes().screenBrightness, 0.001f);
        int flags = FLAG_KEEP_SCREEN_ON | FLAG_FULLSCREEN;
        assertEquals(flags, main.getWindow().getAttributes().flags & flags);
        assertEquals(40, ((SeekBar) main.findViewById(R.id.skbMainBrightness)).getProgress());
        for (int id : new int[] {R.id.imgPowerRemain, R.id.imgSunlight, R.id.layMainTimer, R.id.btnMainFlash}) {
            assertEquals(View.VISIBLE, visibility(main, id));
        }
        // the first refresh has read the battery
        assertEquals(80, AppData.currentLevel);
    }

    @Test
    public void brightnessSliderSetsTheWindowAndTheSetting() {
        ActMain main = start().get();
        SeekBar slider = main.findViewById(R.id.skbMainBrightness);

        slider.setProgress(70);
        assertEquals(70, AppData.screenBrightness);
        assertEquals(0.7f, main.getWindow().getAttributes().screenBrightness, 0.001f);
        slider.setProgress(0);
        // A slider at 0 gives the window 0.05, not 0.
        assertEquals(0.05f, main.getWindow().getAttributes().screenBrightness, 0.001f);
    }

    @Test
    public void flashFollowsTheButtonAndTheScreen() {
        ActivityController<ActMain> controller = start();
        // The flash is on at start by default, so the camera is in torch mode.
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flashMode());

        View button = controller.get().findViewById(R.id.btnMainFlash);
        button.performClick();
        assertFalse(AppData.flashOn);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, flashMode());
        button.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flashMode());

        // Stopping turns the torch off and starting lights it again. With flashOnInBackground set,
        // a stop leaves it lit. Destroy ends with the field null, which Flashlight.release sets.
        controller.pause().stop();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, flashMode());
        controller.start();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flashMode());
        AppData.flashOnInBackground = true;
        controller.stop();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flashMode());
        controller.destroy();
        assertNull(Flashlight.camera);
    }

    @Test
    public void viewButtonHidesAndShowsTheControls() {
        ActMain main = start().get();
        View button = main.findViewById(R.id.btnMainViewUI);

        // The brightness bar, strips, timer bar and reset button become GONE. The exit, config and
        // flash buttons become INVISIBLE and keep their place in the layout.
        button.performClick();
        assertFalse(AppData.viewUi);
        for (int id : new int[] {R.id.skbMainBrightness, R.id.imgPowerRemain, R.id.imgSunlight,
                R.id.prbMainTimer, R.id.btnMainReset}) {
            assertEquals(View.GONE, visibility(main, id));
        }
        for (int id : new int[] {R.id.btnMainExit, R.id.btnMainConfig, R.id.btnMainFlash}) {
            assertEquals(View.INVISIBLE, visibility(main, id));
        }
        button.performClick();
        for (int id : new int[] {R.id.skbMainBrightness, R.id.imgPowerRemain, R.id.imgSunlight,
                R.id.prbMainTimer, R.id.btnMainReset, R.id.btnMainExit}) {
            assertEquals(View.VISIBLE, visibility(main, id));
        }
    }

    @Test
    public void timerCountsDownPausesRestartsAndClosesTheScreen() {
        // A three-second countdown: the bar's max is 3 and it shows 2 right after start.
        Phone.prefs().putInt("cfgTimerCountdown", 3).commit();
        ActMain main = start().get();
        ProgressBar bar = main.findViewById(R.id.prbMainTimer);
        assertEquals(3, bar.getMax());
        assertEquals(2, bar.getProgress());

        // A click pauses the bar, which stays at 2 for two seconds. The next click resumes it and
        // reset restarts it: one second brings it to 2, and two more finish the screen.
        bar.performClick();
        seconds(2);
        assertEquals(2, bar.getProgress());
        bar.performClick();
        main.findViewById(R.id.btnMainReset).performClick();
        seconds(1);
        assertEquals(2, bar.getProgress());
        assertFalse(main.isFinishing());
        seconds(2);
        assertTrue(main.isFinishing());

        AppData.timerCountdown = 0;
        assertEquals(View.GONE, visibility(start().get(), R.id.layMainTimer));
    }

    @Test
    public void exitButtonClosesTheScreen() {
        ActMain main = start().get();
        main.findViewById(R.id.btnMainExit).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void batteryStripShowsTheLabelTheEstimateAndTheLevel() {
        // Flash off at brightness 60 reads bucket 2. Turning the flash on switches the label from
        // "Screen" to "LED".
        Phone.prefs().putBoolean("cfgFlashOn", false).putInt("cfgScreenBrightness", 60)
                .putInt("datPowerChanges_2", 5).putInt("datPowerSeconds_2", 600).commit();
        ActMain main = start().get();
        View strip = main.findViewById(R.id.imgPowerRemain);

        // 600 s for 5 drops of one percent, at 80 %: 160 minutes
        assertEquals(Arrays.asList("Screen", "2h40m", "\u00B1", "80%"), Phone.drawnText(strip));
        main.findViewById(R.id.btnMainFlash).performClick();
        assertEquals("LED", Phone.drawnText(strip).get(0));
    }

    @Test
    public void sunlightStripShowsTheSunTimesAndTheCountdown() {
        ActMain main = start().get();
        View strip = main.findViewById(R.id.imgSunlight);
        // Before any location fix, the strip shows only bullets.
        assertTrue(Phone.drawnText(strip).get(0).matches("\u2022+"));

        Phone.location(LocationManager.GPS_PROVIDER, 51.5074, -0.1278, 60000L, 10.0f);
        seconds(1);
        // London on 2021-06-21 at 10:00 UTC: today's and tomorrow's sunsets, then the countdown
        assertEquals(Arrays.asList("20:22", "20:22", "10h22m \u00BB Sunset"), Phone.drawnText(strip));
    }

    @Test
    public void rateItPromptOnANewSessionOpensTheStorePage() {
        // The new session turns 32 stored uses into 33, the first count at which the prompt
        // appears.
        Phone.prefs().putInt("appUses", 32).commit();
        ActMain main = start().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Rate Light & LED", shadowOf(dialog).getTitle().toString());

        Phone.click(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, Phone.app().getSharedPreferences("net.ej3.lightandled.SharedPreferences.data", 0)
                .getInt("appRateIt", 0));
        assertEquals("https://play.google.com/store/apps/details?id=net.ej3.lightandled",
                Phone.opened());

        int[][] choices = {{AlertDialog.BUTTON_NEUTRAL, 0}, {AlertDialog.BUTTON_NEGATIVE, -1}};
        for (int[] choice : choices) {
            // Preset 4 reopens the prompt. Neutral stores 0 and negative stores -1; the default of
            // 5 makes a missing key fail the check.
            DialogHelper.showPresetDialog(main, 4);
            Phone.click(ShadowAlertDialog.getLatestAlertDialog(), choice[0]);
            assertEquals(choice[1], Phone.app().getSharedPreferences("net.ej3.lightandled.SharedPreferences.data", 0)
                    .getInt("appRateIt", 5));
        }
    }

    @Test
    public void remainingTimeComesFromTheBucketOfBrightnessAndFlash() {
        AppData.currentLevel = 50;
        AppData.screenBrightness = 60;
        AppData.flashOn = true;
        AppData.powerChanges[6] = 5;
        AppData.powerSeconds[6] = 600;
        // Bucket 6 (brightness 60, flash on): 600 s over 5 drops is 120 s per percent, and at 50 %
        // that is 6000 s, 1h40m.
        assertEquals("1h40m", ActMain.formatRemainingTime());

        // under 30 s of data: steps down to the next bucket that has enough
        AppData.powerSeconds[6] = 29;
        AppData.powerChanges[4] = 1;
        AppData.powerSeconds[4] = 60;
        // Bucket 6 holds 29 s and bucket 5 holds nothing, so bucket 4 is read: 60 s per percent
        // times 50 is 3000 s, 0h50m.
        assertEquals("0h50m", ActMain.formatRemainingTime());

        AppData.powerChanges[4] = 0;
        // With bucket 4 empty and no lower bucket recorded, the estimate is only bullets.
        assertTrue(ActMain.formatRemainingTime().matches("\u2022+"));

        // brightness 100 without the flash reads bucket 3, where it is recorded, not the flash's 4
        AppData.flashOn = false;
        AppData.screenBrightness = 100;
        AppData.powerChanges[4] = 1;
        AppData.powerChanges[3] = 2;
        AppData.powerSeconds[3] = 60;
        // Bucket 3: 60 s over 2 drops is 30 s per percent, times 50 is 1500 s, 0h25m.
        assertEquals("0h25m", ActMain.formatRemainingTime());
    }

    @Test
    public void undisturbedDropsAreRecordedAndWinOverSamples() {
        // brightness 100 with the flash on: bucket 7
        start();
        seconds(19);
        Phone.battery(79, 0);
        seconds(1);
        // the first drop after the start level is a sample, its 20 s doubled: 40 s a percent at 79 %
        assertArrayEquals(new int[8], AppData.powerChanges);
        // 40 s per percent times 79 is 3160 s, or 52.7 minutes, shown as 0h52m because the minutes
        // are cut.
        assertEquals("0h52m", ActMain.formatRemainingTime());

        seconds(60);
        Phone.battery(78, 0);
        seconds(1);
        // No brightness or flash change came between 79 % and 78 %, so the 60 s is recorded. 60 s
        // times 78 is 4680 s, 1h18m, which is used instead of the 40 s sample.
        assertEquals(1, AppData.powerChanges[7]);
        assertEquals(60, AppData.powerSeconds[7]);
        assertEquals("1h18m", ActMain.formatRemainingTime());
    }

    @Test
    public void aManualChangeCreditsTheLongestUsedBucketAndChargingNothing() {
        ActMain main = start().get();
        Phone.battery(79, 0);
        seconds(1);
        // The click splits the 50 s before the next drop into 40 s in bucket 7 and 10 s in bucket
        // 3. The longer part gets the drop as a sample, and nothing is recorded.
        seconds(40);
        main.findViewById(R.id.btnMainFlash).performClick();
        seconds(10);
        Phone.battery(78, 0);
        seconds(1);
        // samples of bucket 7: 2 s (the start interval doubled) and 40 s, at 78 %
        AppData.flashOn = true;
        assertEquals("0h27m", ActMain.formatRemainingTime());

        // Drops passed with second argument 2, from 77 to 76 a minute apart, leave all eight
        // buckets empty.
        Phone.battery(77, 2);
        seconds(60);
        Phone.battery(76, 2);
        seconds(1);
        assertArrayEquals(new int[8], AppData.powerChanges);
    }
}
