/*
 * Runs the main light screen. onCreate loads settings through AppData and sets up the window.
 * onStart applies those settings, shows ads or promos and starts a once-a-second loop in which
 * MainRefreshTask calls refreshState. Each non-reset tick reads the battery level, counts the tick
 * in recordBrightnessSample against a bucket for the current brightness and flash state, and steps
 * the optional countdown, which closes the activity when it runs out. formatRemainingTime turns
 * the per-bucket tallies into an estimate; state is shared through static fields here and in
 * AppData, and onStop ends the loop.
 */
package net.ej3.lightandled;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.Time;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import java.util.Arrays;

import net.ej3.hardware.Flashlight;
import net.ej3.util.DeviceReport;
import net.ej3.util.Logger;
import net.ej3.util.ShapeDrawer;
import net.ej3.util.SunCalc;
import net.ej3.util.TextRenderer;
import net.ej3.views.PromoAdsSimpleView;
import net.ej3.views.PromoItem;

import static net.ej3.lightandled.AppData.*;

public class ActMain extends Activity {
    public static Activity currentActivity = null;

    public static boolean debugBuild = false;

    /**
     * Can only be true while debugBuild is set, because the model checks sit behind it.
     */
    public static boolean isEmulator = (debugBuild && (Build.MODEL.equalsIgnoreCase("sdk") ||
            Build.MODEL.equalsIgnoreCase("Android SDK built for x86") ||
            Build.MODEL.equalsIgnoreCase("Android SDK built for x86_64") ||
            Build.MODEL.equalsIgnoreCase("google_sdk")));

    public static boolean showAds = true;

    public static boolean showPromos = true;

    /**
     * Chooses the tracker configuration that every AppData logging call passes to Tracker.
     */
    public static final int trackerXmlRes = (debugBuild ? R.xml.tracker_debug :
            R.xml.tracker_release);

    /**
     * Set only by prepareAds; setMode dereferences it, so setMode must run after prepareAds.
     */
    private static PromoAdsSimpleView promoAdsView = null;

    public static final PromoItem removeAdsPromo = new PromoItem("Remove Ads",
            "foo-action", R.drawable.promo_led_unlock);

    public static final PromoItem nacPromo = new PromoItem("NAC Google Play",
            "details?id=net.ej3.nightalarmclock",
            R.drawable.promo_nac);

    public static final PromoItem apsPromo = new PromoItem("APS Google Play",
            "details?id=net.ej3.advancedpokerstats",
            R.drawable.promo_aps);

    public static final PromoItem sqrPromo = new PromoItem("SQR Google Play",
            "details?id=net.ej3.games.squared",
            R.drawable.promo_sqr);

    public static Location lastLocation = null;

    public static long lastLocationTime = 0L;

    public static boolean sunlightNotified = false;

    public static boolean powerNotified = false;

    public static boolean timerNotified = false;

    public static boolean ledStateChanged = false;

    /**
     * Tick length of the refresh loop; each tick adds one to a pending sample, so sample counts
     * are roughly seconds.
     */
    static long refreshIntervalMs = 1000L;

    private static boolean timerRunning = false;

    /**
     * Ticks left in the countdown, decremented once per non-reset refresh while timerRunning is
     * set.
     */
    private static int timerRemaining = 0;

    private static int currentBucket = 0;

    /**
     * Battery level at the first sample taken in this process; -1 until then.
     */
    public static int startLevel = -1;

    /**
     * Level at which the current pending interval started; -1 until the first sample.
     */
    private static int lastLevel = -1;

    /**
     * Per-bucket count of disturbed intervals, kept in memory only, unlike AppData.powerChanges.
     */
    private static int[] sampleCounts = new int[8];

    /**
     * Ticks seen in each bucket since the last level drop; cleared on every drop.
     */
    private static int[] pendingSamples = new int[8];

    /**
     * Per-bucket tick totals that pair with sampleCounts.
     */
    private static int[] sampleSums = new int[8];

    /**
     * Cleared by brightness, flash or config actions and by the first sample; an interval during
     * which it stays set goes to the saved AppData tallies.
     */
    static boolean autoBrightness = true;

    private SeekBar.OnSeekBarChangeListener brightnessListener = new BrightnessSeekListener(this);

    Handler uiHandler = new Handler();

    private Runnable refreshTask = new MainRefreshTask(this);

    /**
     * Estimates battery time left from the bucket for the current brightness and flash state:
     * buckets 0-3 are (screenBrightness-1)/25 without flash, 4-7 the same with flash on. Example:
     * brightness 60 with flash gives 2+4 = 6.
     */
    public static String formatRemainingTime() {
        // Levels of 10 or less count as 1, so the estimate then shows about one percent's worth of
        // time.
        int level = (currentLevel <= 10 ? 1 : currentLevel);
        int bucket = (screenBrightness - 1) / 25;
        bucket += (flashOn ? 4 : 0);

        if (bucket < 0) {
            bucket = 0;
        } else if (bucket > 7) {
            bucket = 7;
        }

        String prefix = "";

        // Steps down to lower buckets until one has at least one drop and 30 ticks in either
        // tally; bucket 0 is used even if it is empty.
        while ((bucket > 0) &&
                ((powerChanges[bucket] == 0) || (powerSeconds[bucket] < 30)) &&
                ((sampleCounts[bucket] == 0) || (sampleSums[bucket] < 30))) {
            bucket--;
            prefix = "~";
        }

        String timeStr = "";

        // Average ticks per one-percent drop times the level gives seconds, scaled to ms:
        // powerSeconds 600 over 10 drops at level 50 gives 1000*50*600/10 = 3,000,000 ms.
        if ((powerChanges[bucket] > 0) && (powerSeconds[bucket] >= 30)) {
            timeStr = DeviceReport.formatDuration(0L,
                    1000L * level * powerSeconds[bucket] / powerChanges[bucket]);
        } else if ((sampleCounts[bucket] > 0) && (sampleSums[bucket] >= 30)) {
            timeStr = DeviceReport.formatDuration(0L,
                    1000L * level * sampleSums[bucket] / sampleCounts[bucket]);
        }

        // With no usable data, returns one to ten bullets counted from the clock's seconds digit,
        // so the string grows each second and restarts every ten.
        if (timeStr.length() < 2) {
            timeStr = "";

            for (int i = (int) (System.currentTimeMillis() % 10000L / 1000L); i >= 0; i--) {
                timeStr += "\u2022";
            }
        }

        return timeStr;
    }

    public static void setMode(int mode) {
        // Throws if prepareAds has not run yet, since promoAdsView is still null.
        promoAdsView.setMode(mode);
    }

    public static void prepareAds(Activity activity) {
        Logger.log("adsPrepare", "Begin");

        // Needs the main layout in place, so it is called from onStart, after setContentView.
        promoAdsView = (PromoAdsSimpleView) activity.findViewById(R.id.promoAds);
        promoAdsView.init(activity, "ca-app-pub-0000000000000000/0000000000", removeAdsPromo,
                nacPromo, apsPromo, sqrPromo);

        Logger.log("adsPrepare", "End");
    }

    public static String getDebugInfo() {
        return "TAG: LED" +
                "\nPACKAGE: net.ej3.lightandled" +
                "\nVERSION_NAME: v1.1.0" +
                "\nVERSION_CODE: 110" +
                "\nADMOB_BANNER_ID: ca-app-pub-0000000000000000/0000000000" +
                "\nADMOB_INTERS_ID: ca-app-pub-0000000000000000/1111111111";
    }

    private void resetTimer() {
        // The countdown restarts from the configured count and is unpaused.
        timerRemaining = AppData.timerCountdown;
        timerRunning = true;
    }

    private void toggleTimerPause() {
        // Pausing only stops the decrement in refreshState; the remaining count is kept.
        timerRunning = !timerRunning;
    }

    private void recordBrightnessSample() {
        // The first call anchors the interval at the current level.
        if (lastLevel == -1) {
            lastLevel = currentLevel;
        }

        // The first call also marks the interval disturbed, so the first drop goes to the
        // in-memory tallies rather than to AppData.powerSeconds.
        if (startLevel == -1) {
            startLevel = currentLevel;
            autoBrightness = false;
        }

        // The bucket is (brightness-1)/25, as in formatRemainingTime.
        currentBucket = (screenBrightness - 1) / 25;
        currentBucket += (flashOn ? 4 : 0);


        // At the same level the current bucket gains one tick. A rise in level matches neither
        // branch and changes nothing.
        if (currentLevel == lastLevel) {
            pendingSamples[currentBucket] += 1;
        } else if (currentLevel < lastLevel) {
            // An undisturbed interval is credited to the current bucket in the saved tallies.
            if (autoBrightness) {
                powerChanges[currentBucket] += 1;
                powerSeconds[currentBucket] += pendingSamples[currentBucket];
            } else {
                // A disturbed interval is credited to the bucket with the most ticks since the
                // last drop.
                currentBucket = DeviceReport.indexOfMax(pendingSamples);

                // The first drop from the starting level has its tick count doubled before it is
                // recorded.
                if ((currentLevel + 1) == startLevel) {
                    pendingSamples[currentBucket] = (pendingSamples[currentBucket] << 1);
                }

                sampleCounts[currentBucket] += 1;
                sampleSums[currentBucket] += pendingSamples[currentBucket];
            }

            // After any drop, the next interval starts undisturbed at the new level with no
            // pending ticks.
            autoBrightness = true;
            lastLevel = currentLevel;
            Arrays.fill(pendingSamples, 0);
        }
    }

    public void setScreenBrightness(float levelAsPct) {
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // Keeps the window brightness at 0.05 or more: a request of 0 becomes exactly 0.05, while
        // 0.5 stays 0.5.
        layoutParams.screenBrightness = Math.max(0.05F, levelAsPct + (levelAsPct == 0.0F ? 0.05F : 0.0F));
        getWindow().setAttributes(layoutParams);
    }

    public void refreshState(boolean reset) {
        Time nowTime = new Time();
        nowTime.setToNow();

        // The location is looked up again on a reset or while none is known.
        if (reset || (lastLocation == null)) {
            lastLocation = DeviceReport.findBestLocation(getApplicationContext(), 300000L);
        }

        // Sun times are recomputed on a reset when sunlight display is on, or whenever slot 0 is
        // still empty, and only when a location is known.
        if ((((reset) && (AppData.showSunlight)) && (lastLocation != null)) || (sunTimes[0]
                == null) &&
                (lastLocation != null)) {
            Time[] sunriseSunset = SunCalc.getSunTimes(0, nowTime.monthDay, nowTime.month + 1,
                    nowTime.year, lastLocation.getLatitude(),
                    lastLocation.getLongitude(), nowTime.timezone);
            Time[] tomorrowSunriseSunset = SunCalc.getSunTimes(1, nowTime.monthDay, nowTime.month + 1,
                    nowTime.year, lastLocation.getLatitude(),
                    lastLocation.getLongitude(), nowTime.timezone);

            // In order, the slots hold the next day's first entry, today's first and second
            // entries, and the next day's second entry.
            sunTimes[0] = tomorrowSunriseSunset[0];
            sunTimes[1] = sunriseSunset[0];
            sunTimes[2] = sunriseSunset[1];
            sunTimes[3] = tomorrowSunriseSunset[1];

            // Once now is past slot 3, slots 0 and 1 move one day (86,400,000 ms) later.
            if (nowTime.toMillis(false) > sunTimes[3].toMillis(false)) {
                sunTimes[0].set(86400000L + sunTimes[0].toMillis(false));
                sunTimes[1].set(86400000L + sunTimes[1].toMillis(false));
            }
        }

        // Index 0 is read as the level, and a nonzero index 3 as plugged in.
        int[] batteryInfo = DeviceReport.getBatteryInfo(getApplicationContext());

        currentLevel = batteryInfo[0];
        batteryPlugged = batteryInfo[3] != 0;

        // Samples are skipped while the battery is plugged in.
        if ((!reset) && (!batteryPlugged)) {
            recordBrightnessSample();
        }

        // A reset skips the countdown. This matters in onStart, where refreshState(true) runs
        // before resetTimer while timerRemaining may still be 0, and the countdown path would then
        // call finish.
        if ((!reset) && (timerCountdown > 0)) {
            if (timerRunning) {
                timerRemaining -= 1;
            }

            // Reaching zero or below closes the activity.
            if (timerRemaining <= 0) {
                finish();
            }

            ((ProgressBar) findViewById(R.id.prbMainTimer)).setProgress(timerRemaining);
        }
    }

    public void onClick(View view) {
        switch (view.getId()) {
            // Tapping the timer bar pauses or resumes it.
            case R.id.prbMainTimer:
                toggleTimerPause();
                break;
            case R.id.btnMainReset:
                resetTimer();
                break;
            case R.id.btnMainExit:
                finish();
                break;
            case R.id.btnMainConfig:
                // Opening settings or toggling the flash marks the current interval disturbed, so
                // it is credited by most ticks rather than to the current bucket.
                autoBrightness = false;
                startActivity(new Intent(getApplicationContext(), ActConfig.class));
                break;
            case R.id.btnMainFlash:
                autoBrightness = false;
                flashOn = (!flashOn);

                if (flashOn) {
                    Flashlight.turnOn();
                } else {
                    Flashlight.turnOff();
                }
                break;
            case R.id.btnMainViewUI:
                viewUi = (!viewUi);

                // Each optional view shows only when the UI is on and its own setting allows it.
                findViewById(R.id.skbMainBrightness).setVisibility((viewUi ? View.VISIBLE : View.GONE));
                findViewById(R.id.imgPowerRemain).setVisibility((((viewUi) && (showPowerRemain)) ? View.VISIBLE : View.GONE));
                findViewById(R.id.imgSunlight).setVisibility((((viewUi) && (showSunlight)) ? View.VISIBLE : View.GONE));
                findViewById(R.id.prbMainTimer).setVisibility((((viewUi) && (timerCountdown > 0)) ? View.VISIBLE : View.GONE));

                findViewById(R.id.btnMainReset).setVisibility((viewUi ? View.VISIBLE : View.GONE));
                // Exit, config and flash turn INVISIBLE and so keep their layout space; the views
                // above turn GONE.
                findViewById(R.id.btnMainExit).setVisibility((viewUi ? View.VISIBLE : View.INVISIBLE));
                findViewById(R.id.btnMainConfig).setVisibility((viewUi ? View.VISIBLE : View.INVISIBLE));
                findViewById(R.id.btnMainFlash).setVisibility((viewUi ? View.VISIBLE : View.INVISIBLE));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        currentActivity = this;

        TextRenderer.init(getApplicationContext());
        ShapeDrawer.initialize(getApplicationContext());

        // AppData must load before the window brightness below reads screenBrightness, because its
        // constructor fills the static settings from preferences.
        AppData.getInstance(getApplicationContext());
        Biller.getInstance(getApplicationContext());

        Flashlight.open();

        // Has to be called before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        WindowManager.LayoutParams windowParams = getWindow().getAttributes();
        // Turns the percent setting into window scale, so 60 becomes 0.6, with a floor of 0.05.
        windowParams.screenBrightness = Math.max(0.05F, 0.01F * screenBrightness);
        getWindow().setAttributes(windowParams);

        setContentView(R.layout.main);

        ((SeekBar) findViewById(R.id.skbMainBrightness)).setProgress(screenBrightness);
        ((SeekBar) findViewById(R.id.skbMainBrightness)).setOnSeekBarChangeListener(brightnessListener);

        // A new session may bring up preset dialog 4 when shouldRateIt agrees.
        boolean newSession = AppData.startSessionIfDue();

        if ((newSession) && (AppData.shouldRateIt())) {
            DialogHelper.showPresetDialog(this, 4);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Records the session end before the flashlight and drawing helpers are released.
        AppData.updateLastUseEnd();

        Flashlight.turnOff();
        Flashlight.release();

        ShapeDrawer.release();
        TextRenderer.reset();
    }

    @Override
    protected void onStart() {
        super.onStart();
        AppData.logScreen("SCREEN_MAIN");

        findViewById(R.id.layMain).setBackgroundColor(screenColor);

        findViewById(R.id.imgPowerRemain).setVisibility((showPowerRemain ? View.VISIBLE : View.GONE));

        findViewById(R.id.imgSunlight).setVisibility((showSunlight ? View.VISIBLE : View.GONE));

        if (timerCountdown > 0) {
            ((ProgressBar) findViewById(R.id.prbMainTimer)).setMax(timerCountdown);
            ((ProgressBar) findViewById(R.id.prbMainTimer)).setProgress(timerCountdown);
        }

        findViewById(R.id.layMainTimer).setVisibility((timerCountdown != 0 ? View.VISIBLE : View.GONE));

        // Reapplies the saved flash state, which onStop may have turned off.
        if (flashOn) {
            Flashlight.turnOn();
        }

        prepareAds(this);

        // Runs after prepareAds because setMode goes through promoAdsView.
        if (Biller.isFullVersionPurchased()) {
            setMode(0);
        } else {
            setMode(2);
            setMode(3);
        }

        // The reset pass fetches location, sun times and battery level without counting a sample
        // or touching the timer.
        refreshState(true);

        // Removing first keeps a single pending refresh loop across repeated starts.
        uiHandler.removeCallbacks(refreshTask);
        uiHandler.post(refreshTask);

        // Runs before the posted refresh does, since a post to the main thread's handler only
        // executes after onStart returns.
        if (timerCountdown > 0) {
            resetTimer();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // The flashlight stays lit in the background only with flashOnInBackground; the refresh
        // loop stops either way.
        if (!flashOnInBackground) {
            Flashlight.turnOff();
        }

        uiHandler.removeCallbacks(refreshTask);
    }
}
