/*
 * Exercises ActConfig: the colour bars, the timer wheel, the battery and sunlight strip boxes, the
 * about, thanks, analytics and changelog dialogs, the upgrade entries and saving at stop. Setup
 * stores versionCode 110. The changelog test shows that an older stored code opens the changelog
 * by itself. tap() clicks a view and returns the newest alert dialog, which is an earlier one if
 * the click opened none.
 */
package net.ej3.lightandled;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.drawable.ColorDrawable;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import kankan.wheel.widget.WheelView;

@RunWith(RobolectricTestRunner.class)
public class ConfigTest {

    @Before
    public void setUp() throws Exception {
        Phone.reset();
        Phone.prefs().putInt("versionCode", 110).commit();
    }

    static ActConfig open() {
        return Robolectric.buildActivity(ActConfig.class).setup().get();
    }

    static AlertDialog tap(ActConfig config, int id) {
        config.findViewById(id).performClick();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static String text(ActConfig config, int id) {
        return ((TextView) config.findViewById(id)).getText().toString();
    }

    static boolean checked(ActConfig config, int id) {
        return ((CheckBox) config.findViewById(id)).isChecked();
    }

    @Test
    public void colourBarsSetTheScreenColourAndThePreview() {
        ActConfig config = open();
        ((SeekBar) config.findViewById(R.id.skbConfigGreen)).setProgress(128);
        ((SeekBar) config.findViewById(R.id.skbConfigBlue)).setProgress(0);

        // Red stays at 255, green 128 gives 0x80 and blue 0 gives 0x00, so both the setting and
        // the preview read 0xffff8000.
        assertEquals(0xffff8000, AppData.screenColor);
        assertEquals(0xffff8000, ((ColorDrawable) config.findViewById(R.id.imgConfigColor).getBackground()).getColor());
    }

    @Test
    public void timerPickerSetsTheTimerAndItsSummary() {
        ActConfig config = open();
        assertEquals("30 seconds", text(config, R.id.txtTimerSummary));

        AlertDialog dialog = tap(config, R.id.layConfigTimer);
        WheelView wheel = dialog.findViewById(R.id.wheTimer);
        // The default of 30 s sits at wheel item 3. Item 6 is 60 s, and item 0 means disabled and
        // is stored as 0.
        assertEquals(3, wheel.getCurrentItem());
        assertEquals("Disabled", wheel.getDisplayedValues()[0]);
        wheel.setCurrentItem(6);
        Phone.click(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals(60, AppData.timerCountdown);
        assertEquals("60 seconds", text(config, R.id.txtTimerSummary));

        // The wheel is changed before the picker reopens, so the expected 0 holds only if the
        // reopened dialog shows this same wheel.
        wheel.setCurrentItem(0);
        Phone.click(tap(config, R.id.layConfigTimer), AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, AppData.timerCountdown);
        assertEquals("Disabled", text(config, R.id.txtTimerSummary));
    }

    @Test
    public void stripBoxesToggleFromTheRowOrTheBox() {
        ActConfig config = open();
        int[][] strips = {{R.id.layConfigPower, R.id.chkConfigPower}, {R.id.layConfigSunlight, R.id.chkConfigSunlight}};
        for (int[] strip : strips) {
            // the row hides the strip, then the box shows it again
            for (int tapped : strip) {
                config.findViewById(tapped).performClick();
                boolean shown = (strip[0] == R.id.layConfigPower) ? AppData.showPowerRemain : AppData.showSunlight;
                assertEquals(tapped == strip[1], shown);
                assertEquals(shown, checked(config, strip[1]));
            }
        }
    }

    @Test
    public void aboutAndThanksShowTheVersionAndTheLinks() {
        ActConfig config = open();
        assertEquals("Light & LED v1.1.0", text(config, R.id.txtAboutSummary));
        TextView about = (TextView) shadowOf(tap(config, R.id.layConfigAbout)).getView();
        assertTrue(about.getText().toString().contains("v1.1.0"));

        // The thanks dialog is a ScrollView whose first child is a TextView with at least one link
        // span.
        ScrollView thanks = (ScrollView) shadowOf(tap(config, R.id.layConfigThanks)).getView();
        Spanned text = (Spanned) ((TextView) thanks.getChildAt(0)).getText();
        assertTrue(text.getSpans(0, text.length(), URLSpan.class).length > 0);
    }

    @Test
    public void analyticsDialogSetsTheSettingAndTheBox() {
        ActConfig config = open();
        // Tapping the box itself opens the consent dialog; the negative button turns analytics off
        // and unchecks the box.
        Phone.click(tap(config, R.id.chkConfigAnalytics), AlertDialog.BUTTON_NEGATIVE);
        assertFalse(AppData.analyticsEnabled);
        assertFalse(checked(config, R.id.chkConfigAnalytics));

        AlertDialog dialog = tap(config, R.id.layConfigAnalytics);
        // While the dialog opened from the row is up, the box stays as it was; only the positive
        // button sets it.
        assertFalse(checked(config, R.id.chkConfigAnalytics));
        Phone.click(dialog, AlertDialog.BUTTON_POSITIVE);
        assertTrue(AppData.analyticsEnabled);
        assertTrue(checked(config, R.id.chkConfigAnalytics));
    }

    @Test
    public void changelogShowsByItselfUntilClosedAndNeverLowersTheVersion() {
        // A stored code of 100, older than 110, makes the changelog open at start, and closing it
        // stores 110.
        Phone.prefs().putInt("versionCode", 100).commit();
        ActConfig config = open();
        AlertDialog changelog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Changelog", shadowOf(changelog).getTitle().toString());
        Phone.click(changelog, AlertDialog.BUTTON_POSITIVE);
        assertEquals(110, Phone.app().getSharedPreferences("net.ej3.lightandled.SharedPreferences.data", 0)
                .getInt("versionCode", 0));

        // With a higher code already set, closing the changelog opened from its row keeps 120.
        AppData.versionCode = 120;
        Phone.click(tap(config, R.id.layConfigChangeLog), AlertDialog.BUTTON_POSITIVE);
        assertEquals(120, AppData.versionCode);
    }

    @Test
    public void upgradeAndCheckOpenTheBuyScreenUntilBought() {
        ActConfig config = open();
        for (int id : new int[] {R.id.btnUpgrade, R.id.layConfigCheck}) {
            config.findViewById(id).performClick();
            // getNextStartedActivity removes each started intent from the queue, so each pass
            // checks its own click.
            assertEquals(ActBuy.class.getName(),
                    shadowOf(Phone.app()).getNextStartedActivity().getComponent().getClassName());
        }
        assertEquals(View.VISIBLE, config.findViewById(R.id.layConfigUpgrade).getVisibility());

        com.a.a.a.a.c.setOwned("net.ej3.lightandled.full", true);
        // A newly opened screen reads the owned state and hides the upgrade row.
        assertEquals(View.GONE, open().findViewById(R.id.layConfigUpgrade).getVisibility());
    }

    @Test
    public void settingsAreSavedAtStopAndReadBackAtTheNextStart() throws Exception {
        ActivityController<ActConfig> controller = Robolectric.buildActivity(ActConfig.class).setup();
        controller.get().findViewById(R.id.layConfigSunlight).performClick();
        ((SeekBar) controller.get().findViewById(R.id.skbConfigRed)).setProgress(16);
        controller.pause().stop();

        Phone.reset();
        ActConfig config = open();
        assertFalse(checked(config, R.id.chkConfigSunlight));
        assertEquals(16, ((SeekBar) config.findViewById(R.id.skbConfigRed)).getProgress());
        assertEquals(0xff10ffff, AppData.screenColor);
    }
}
