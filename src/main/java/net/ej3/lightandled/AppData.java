/*
 * Keeps the app's settings, usage counters and battery tallies in static fields that other classes
 * read and write directly. getInstance must run first: its one-time constructor stores the
 * application context and loads each field from a private SharedPreferences file, and methods that
 * touch storage throw through requireContext until then. save writes every field back in one
 * commit. The session helpers count uses at least three hours apart and decide when to ask for a
 * rating, and the log helpers forward events to Tracker.
 */
package net.ej3.lightandled;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.Time;

import net.ej3.util.DeviceReport;
import net.ej3.util.Tracker;

public class AppData {
    private static AppData instance = null;

    public static Context appContext = null;

    /**
     * 180,000 ms, so newly installed means within three minutes.
     */
    private static long installWindowMs = 180000L;

    private static long rateItUses = 33L;

    public static int versionCode = 0;

    public static int appUses = 0;

    public static long lastUseBegin = 0L;

    private static long lastUseEnd = 0L;

    private static long appInstall = 0L;

    public static int rateItState = 0;

    /**
     * Percent from 0 to 100; ActMain scales it by 0.01 for the window.
     */
    public static int screenBrightness = 100;

    public static boolean flashOn = true;

    public static boolean viewUi = true;

    /**
     * -1 is opaque white as an ARGB int.
     */
    public static int screenColor = -1;

    /**
     * Countdown length in refresh ticks; 0 turns the timer off, and TimerPickListener sets
     * multiples of 10.
     */
    public static int timerCountdown = 30;

    public static boolean showPowerRemain = true;

    public static boolean showSunlight = true;

    public static boolean flashOnInBackground = false;

    public static boolean analyticsEnabled = true;

    /**
     * Per-bucket counts of one-percent drops over undisturbed intervals, with powerSeconds holding
     * their tick totals; the bucket is (brightness-1)/25, plus 4 with flash on.
     */
    public static int[] powerChanges = new int[8];

    public static int[] powerSeconds = new int[8];

    public static boolean batteryPlugged = false;

    public static int currentLevel = 0;

    /**
     * Filled by ActMain.refreshState and stays null until a location is known.
     */
    public static Time[] sunTimes = new Time[4];

    private AppData(Context app) {
        appContext = app.getApplicationContext();

        SharedPreferences prefs = appContext.
                getSharedPreferences("net.ej3.lightandled.SharedPreferences.data", Context.MODE_PRIVATE);

        try {
            // Each read defaults to the field's current value, so a missing key keeps the
            // initializer above.
            versionCode = prefs.getInt("versionCode", versionCode);

            appUses = prefs.getInt("appUses", appUses);
            lastUseBegin = prefs.getLong("appLastUseBegin", lastUseBegin);
            lastUseEnd = prefs.getLong("appLastUseEnd", lastUseEnd);
            appInstall = prefs.getLong("appInstall", appInstall);
            rateItState = prefs.getInt("appRateIt", rateItState);

            screenBrightness = prefs.getInt("cfgScreenBrightness", screenBrightness);
            flashOn = prefs.getBoolean("cfgFlashOn", flashOn);
            viewUi = prefs.getBoolean("cfgViewUI", viewUi);
            screenColor = prefs.getInt("cfgScreenColor", screenColor);
            timerCountdown = prefs.getInt("cfgTimerCountdown", timerCountdown);
            showPowerRemain = prefs.getBoolean("cfgShowPowerRemain", showPowerRemain);
            showSunlight = prefs.getBoolean("cfgShowSunlight", showSunlight);
            flashOnInBackground = prefs.getBoolean("cfgFlashOnInBackground", flashOnInBackground);
            analyticsEnabled = prefs.getBoolean("cfgAnalytics", analyticsEnabled);

            for (int i = 0; i < 8; i++) {
                powerChanges[i] = prefs.getInt("datPowerChanges_" + i, powerChanges[i]);
                powerSeconds[i] = prefs.getInt("datPowerSeconds_" + i, powerSeconds[i]);
            }
        } catch (Exception ex) {
            DeviceReport.logDebug("AppData", ex.toString(), true, true);
        }

        // On a first run, when no install time is stored, now becomes the install time.
        if (appInstall == 0L) {
            appInstall = System.currentTimeMillis();
        }

        clampInstallTime();
    }

    public static synchronized AppData getInstance(Context app) {
        // Synchronized so only one instance, and one preference load, is ever made.
        if (instance == null) {
            instance = new AppData(app);
        }

        return instance;
    }

    public static void clampInstallTime() {
        requireContext();

        // Pulls an install time that lies in the future back to now.
        appInstall = Math.min(appInstall, System.currentTimeMillis());
    }

    public static void logScreen(String screenName) {
        Tracker.sendScreenView(ActMain.trackerXmlRes, screenName);
    }

    public static void logAd(String adNetwork, String action, long value) {
        Tracker.sendEvent(ActMain.trackerXmlRes, "Ads", adNetwork, action, value);
    }

    public static void logClick(String label) {
        Tracker.sendSimpleEvent(ActMain.trackerXmlRes, "Click", label);
    }

    public static boolean startSessionIfDue() {
        requireContext();

        boolean newSession = false;

        // More than 10,800,000 ms (three hours) in either direction since the last start counts as
        // a new use, so a clock set back also counts. For example, four hours later appUses goes
        // from 5 to 6 and is saved.
        if (Math.abs(System.currentTimeMillis() - lastUseBegin) > 10800000L) {
            appUses += 1;
            lastUseBegin = System.currentTimeMillis();
            save();

            newSession = true;
        }

        return newSession;
    }

    public static void updateLastUseEnd() {
        requireContext();

        // Only the first call after a session start records an end, since after it lastUseEnd is
        // no longer before lastUseBegin.
        if ((lastUseEnd < lastUseBegin) && (lastUseBegin < System.currentTimeMillis())) {
            lastUseEnd = System.currentTimeMillis();

            save();
        }
    }

    public static void logPurchase(String productId) {
        Tracker.sendSimpleEvent(ActMain.trackerXmlRes, "Buy", productId);
    }

    public static boolean isNewlyInstalled() {
        boolean newByDates = false;

        // With at most one use, newness is judged from the session start; otherwise it is judged
        // from the install time.
        if (appUses <= 1) {
            newByDates = Math.abs(System.currentTimeMillis() -
                    lastUseBegin) < installWindowMs;
        } else {
            newByDates = Math.abs(System.currentTimeMillis() -
                    appInstall) < installWindowMs;
        }

        return newByDates;
    }

    /**
     * rateItState: 1 never asks again, 0 asks once appUses reaches rateItUses (33), and -1
     * re-arms to 0 on each multiple of 33 uses.
     */
    public static boolean shouldRateIt() {
        boolean goAskForRating = true;

        // Any state other than 1, 0 or -1 also returns false.
        if (rateItState == 1) {
            goAskForRating = false;
        } else if ((appContext == null) || (!DeviceReport.isNetworkAvailable(appContext))) {
            goAskForRating = false;
        } else if (rateItState == 0) {
            goAskForRating = appUses >= rateItUses;
        } else {
            // Re-arming still returns false this time; the next call at the same count asks,
            // because the count is then at least 33.
            if ((rateItState == -1) && (appUses % rateItUses == 0L)) {
                rateItState = 0;
            }

            goAskForRating = false;
        }

        return goAskForRating;
    }

    public static boolean save() {
        DeviceReport.logDebug("AppData.save", "net.ej3.lightandled.SharedPreferences.data",
                false, false);

        requireContext();
        SharedPreferences.Editor prefsEditor = appContext.
                getSharedPreferences("net.ej3.lightandled.SharedPreferences.data", Context.MODE_PRIVATE).
                edit();

        prefsEditor.putInt("versionCode", versionCode);
        prefsEditor.putInt("appUses", appUses);
        prefsEditor.putLong("appLastUseBegin", lastUseBegin);
        prefsEditor.putLong("appLastUseEnd", lastUseEnd);
        prefsEditor.putLong("appInstall", appInstall);
        prefsEditor.putInt("appRateIt", rateItState);

        prefsEditor.putInt("cfgScreenBrightness", screenBrightness);
        prefsEditor.putBoolean("cfgFlashOn", flashOn);
        prefsEditor.putBoolean("cfgViewUI", viewUi);
        prefsEditor.putInt("cfgScreenColor", screenColor);
        prefsEditor.putInt("cfgTimerCountdown", timerCountdown);
        prefsEditor.putBoolean("cfgShowPowerRemain", showPowerRemain);
        prefsEditor.putBoolean("cfgShowSunlight", showSunlight);
        prefsEditor.putBoolean("cfgFlashOnInBackground", flashOnInBackground);
        prefsEditor.putBoolean("cfgAnalytics", analyticsEnabled);

        for (int i = 0; i < 8; i++) {
            prefsEditor.putInt("datPowerChanges_" + i, powerChanges[i]);
            prefsEditor.putInt("datPowerSeconds_" + i, powerSeconds[i]);
        }

        // commit writes synchronously and returns whether the write succeeded.
        return prefsEditor.commit();
    }

    /**
     * The bracketed pair shows the window around the reference time that isNewlyInstalled uses.
     */
    public static String getDebugSummary() {
        return "appUses: " + appUses +
                "\nisNewlyInstalled(): " + isNewlyInstalled() + " [" +
                DeviceReport.formatTimePattern(appUses <= 1 ? lastUseBegin - installWindowMs : appInstall - installWindowMs, "%H:%M") + "," +
                DeviceReport.formatTimePattern(appUses <= 1 ? lastUseBegin + installWindowMs : appInstall + installWindowMs, "%H:%M") + "]" +
                "\nappInstall: " + DeviceReport.formatTime(appInstall, 6) +
                "\nappLastUseEnd: " + DeviceReport.formatTime(lastUseEnd, 6) +
                "\nappLastUseBegin: " + DeviceReport.formatTime(lastUseBegin, 6) +
                "\nappRateIt: " + rateItState;
    }

    private static void requireContext() {
        // Stops storage calls made before getInstance has set the context.
        if (appContext == null) {
            throw new NullPointerException("appContext is null");
        }
    }
}
