/*
 * Checks how AppData counts uses and sessions, saves and reloads its settings, decides on the
 * rate-it prompt and judges a fresh install. Results are read from its static fields and from the
 * preferences file it writes. Each test begins with Phone.reset(), may seed stored keys through
 * Phone.prefs() before AppData.getInstance loads them, and moves the Robolectric clock forward
 * with later() to cross the time limits under test.
 */
package net.ej3.lightandled;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.SystemClock;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystem;

@RunWith(RobolectricTestRunner.class)
public class AppDataTest {

    static final long HOUR = 3600000L;

    @Before
    public void setUp() throws Exception {
        Phone.reset();
    }

    /**
     * Opens the file AppData writes, so assertions check what was committed and not only the
     * static fields.
     */
    static SharedPreferences stored() {
        return Phone.app().getSharedPreferences("net.ej3.lightandled.SharedPreferences.data", 0);
    }

    /**
     * Steps forward from the current shadow time, so calls add up: two calls of HOUR put the clock
     * at Phone.NOW plus two hours.
     */
    static void later(long ms) {
        SystemClock.setCurrentTimeMillis(ShadowSystem.currentTimeMillis() + ms);
    }

    @Test
    public void usesSessionsAndInstallTimeAreKept() {
        AppData.getInstance(Phone.app());
        // The first call starts use one and stamps both the last begin and the install time with
        // Phone.NOW.
        assertTrue(AppData.startSessionIfDue());
        assertEquals(1, stored().getInt("appUses", 0));
        assertEquals(Phone.NOW, stored().getLong("appLastUseBegin", 0));
        assertEquals(Phone.NOW, stored().getLong("appInstall", 0));

        later(HOUR);
        assertFalse(AppData.startSessionIfDue());
        AppData.updateLastUseEnd();
        assertEquals(Phone.NOW + HOUR, stored().getLong("appLastUseEnd", 0));
        // At Phone.NOW plus two hours, the stored end is expected to stay at Phone.NOW plus one
        // hour.
        later(HOUR);
        AppData.updateLastUseEnd();
        assertEquals(Phone.NOW + HOUR, stored().getLong("appLastUseEnd", 0));

        // The clock now reads Phone.NOW plus three hours and one millisecond, and a second session
        // is counted.
        later(HOUR + 1);
        assertTrue(AppData.startSessionIfDue());
        assertEquals(2, stored().getInt("appUses", 0));
        assertTrue(AppData.getDebugSummary().startsWith("appUses: 2\nisNewlyInstalled(): false"));
    }

    @Test
    public void aClockSetBackStartsASession() {
        // A stored begin four hours ahead of the clock does not block a session, and the count
        // goes from 7 to 8.
        Phone.prefs().putLong("appLastUseBegin", Phone.NOW + 4 * HOUR).putInt("appUses", 7).commit();
        AppData.getInstance(Phone.app());
        assertTrue(AppData.startSessionIfDue());
        assertEquals(8, AppData.appUses);
    }

    @Test
    public void everySettingIsSavedAndLoaded() throws Exception {
        AppData.getInstance(Phone.app());
        AppData.versionCode = 110;
        AppData.rateItState = -1;
        AppData.screenBrightness = 42;
        AppData.flashOn = false;
        AppData.viewUi = false;
        AppData.screenColor = 0xff102030;
        AppData.timerCountdown = 70;
        AppData.showPowerRemain = false;
        AppData.showSunlight = false;
        AppData.flashOnInBackground = true;
        AppData.analyticsEnabled = false;
        AppData.powerChanges[7] = 3;
        AppData.powerSeconds[7] = 333;
        // save() reports success, and after Phone.reset() a fresh getInstance must bring back each
        // value, including index 7 of both power arrays.
        assertTrue(AppData.save());

        Phone.reset();
        AppData.getInstance(Phone.app());
        assertEquals(110, AppData.versionCode);
        assertEquals(-1, AppData.rateItState);
        assertEquals(42, AppData.screenBrightness);
        assertFalse(AppData.flashOn);
        assertFalse(AppData.viewUi);
        assertEquals(0xff102030, AppData.screenColor);
        assertEquals(70, AppData.timerCountdown);
        assertFalse(AppData.showPowerRemain);
        assertFalse(AppData.showSunlight);
        assertTrue(AppData.flashOnInBackground);
        assertFalse(AppData.analyticsEnabled);
        assertEquals(3, AppData.powerChanges[7]);
        assertEquals(333, AppData.powerSeconds[7]);
    }

    @Test
    public void rateItAsksFromThirtyThreeUsesWithANetworkUnlessRatedOrRefused() {
        AppData.getInstance(Phone.app());
        AppData.appUses = 32;
        // The prompt first appears at 33 uses, so 32 is one short.
        assertFalse(AppData.shouldRateIt());
        AppData.appUses = 33;
        assertTrue(AppData.shouldRateIt());

        AppData.rateItState = 1;
        assertFalse(AppData.shouldRateIt());

        // refused: asked again from the next multiple of 33 uses on
        AppData.rateItState = -1;
        // After a refusal (-1), 34 is not a multiple of 33, so the state stays refused.
        AppData.appUses = 34;
        assertFalse(AppData.shouldRateIt());
        assertEquals(-1, AppData.rateItState);
        // At 66 uses this call only clears the refusal to 0 and still answers false; the next call
        // asks.
        AppData.appUses = 66;
        assertFalse(AppData.shouldRateIt());
        assertEquals(0, AppData.rateItState);
        assertTrue(AppData.shouldRateIt());

        // With no active network the prompt is withheld even though every other condition holds.
        shadowOf((ConnectivityManager) Phone.app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertFalse(AppData.shouldRateIt());
    }

    @Test
    public void newlyInstalledWithinThreeMinutesOfTheFirstUseOrTheInstall() throws Exception {
        // One use that began two minutes ago counts as new; 60001 ms later it is three minutes and
        // one millisecond old, just past the limit.
        Phone.prefs().putInt("appUses", 1).putLong("appLastUseBegin", Phone.NOW - 120000L)
                .putLong("appInstall", Phone.NOW - 10 * HOUR).commit();
        AppData.getInstance(Phone.app());
        assertTrue(AppData.isNewlyInstalled());
        later(60001L);
        assertFalse(AppData.isNewlyInstalled());

        // after the first use, the install time counts
        AppData.appUses = 2;
        // With two uses the first-use rule no longer applies, and an install ten hours old is not
        // new.
        AppData.lastUseBegin = ShadowSystem.currentTimeMillis();
        assertFalse(AppData.isNewlyInstalled());
        Phone.reset();
        // Five uses, no begin time and an install one minute old: the install time alone makes it
        // new.
        Phone.prefs().putInt("appUses", 5).putLong("appLastUseBegin", 0L).putLong("appInstall", Phone.NOW - 60000L).commit();
        AppData.getInstance(Phone.app());
        assertTrue(AppData.isNewlyInstalled());
    }
}
