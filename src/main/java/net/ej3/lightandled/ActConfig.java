/*
 * Settings screen that loads its controls from the static fields of AppData and writes changes
 * back into them. Taps reach onClick by view id. From there they toggle AppData flags, open
 * ActBuy, refresh the debug report, or call showDialog with ids 0 to 4 (timer, about, analytics,
 * changelog, thanks). onCreateDialog builds those dialogs. onCreate must run TextRenderer.init
 * first, because the timer texts use its localized strings. onStop calls AppData.save after every
 * visit, so toggles made here are passed on without an explicit save step.
 */
package net.ej3.lightandled;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;
import net.ej3.util.DeviceReport;
import net.ej3.util.ShapeDrawer;
import net.ej3.util.TextRenderer;

/**
 * The lint suppression covers the inflate calls that pass a null parent, in the debug block of
 * onCreate and in the timer dialog.
 */
@SuppressLint("InflateParams")
public class ActConfig extends Activity {

  // Screen controls
  static SeekBar[] seekBars = new SeekBar[3];
  /**
   * Assigned only when ActMain.debugBuild is true; otherwise it stays null.
   */
  private static TextView debugSummary = null;
  // Color selection listener
  private SeekBar.OnSeekBarChangeListener colorListener = new ConfigColorListener(this);

  /**
   * Row ids and checkbox ids share cases, so a tap on either one runs the same branch once.
   */
  public void onClick(final View item) {
    switch (item.getId()) {
      case R.id.layConfigTimer:
        // Display timer dialog
        this.showDialog(0);
        break;
      // A checkbox tap has already flipped the box itself, and setChecked then matches it to the
      // flipped flag. A row tap moves the box to the new flag value.
      case R.id.layConfigPower:
      case R.id.chkConfigPower:
        // Toggle internal config value for power display
        AppData.showPowerRemain = !(AppData.showPowerRemain);
        // Update checkbox state (handle taps on whole row)
        ((CheckBox) findViewById(R.id.chkConfigPower)).setChecked(AppData.showPowerRemain);
        break;
      case R.id.layConfigSunlight:
      case R.id.chkConfigSunlight:
        // Toggle internal config value for sunlight display
        AppData.showSunlight = !(AppData.showSunlight);
        // Update checkbox state (handle taps on whole row)
        ((CheckBox) findViewById(R.id.chkConfigSunlight)).setChecked(AppData.showSunlight);
        break;
      case R.id.layConfigAbout:
        showDialog(1);
        break;
      case R.id.layConfigAnalytics:
      // The box is set back to the stored flag instead of being toggled. The choice is left to the
      // enable and disable buttons of dialog 2.
      case R.id.chkConfigAnalytics:
        ((CheckBox) findViewById(R.id.chkConfigAnalytics)).setChecked(AppData.analyticsEnabled);
        showDialog(2);
        break;
      case R.id.layConfigChangeLog:
        showDialog(3);
        break;
      // Opens the same ActBuy screen as btnUpgrade but logs a different click name.
      case R.id.layConfigCheck:
        AppData.logClick("layConfigCheck");
        startActivity(new Intent(getApplicationContext(), ActBuy.class));
        break;
      case R.id.layConfigDebug:
        // Rebuilds the report on each tap, so the text shows current device details.
        debugSummary.setText(DeviceReport.buildDebugReport(null));
        break;
      case R.id.layConfigThanks:
        showDialog(4);
        break;
      case R.id.btnUpgrade:
        AppData.logClick("btnUpgrade");
        // Display buy screen
        startActivity(new Intent(getApplicationContext(), ActBuy.class));
        break;
    }
  }

  /**
   * The order matters: TextRenderer.init replaces its default English strings with resource
   * strings, and AppData and Biller are created before their static values are read below.
   */
  public void onCreate(final Bundle icicle) {
    super.onCreate(icicle);
    TextRenderer.init(getApplicationContext());
    ShapeDrawer.initialize(getApplicationContext());
    // Make sure object is instantiated
    AppData.getInstance(getApplicationContext());
    Biller.getInstance(getApplicationContext());
    // Prepare UI
    setTitle(R.string.app_name);
    setContentView(R.layout.config);
    // Remove upgrade button
    if (Biller.isFullVersionPurchased()) {
      findViewById(R.id.layConfigUpgrade).setVisibility(View.GONE);
    }
    // Set color seek bars
    seekBars[0] = ((SeekBar) findViewById(R.id.skbConfigRed));
    seekBars[1] = ((SeekBar) findViewById(R.id.skbConfigGreen));
    seekBars[2] = ((SeekBar) findViewById(R.id.skbConfigBlue));
    // Set seek bar positions from the current color components
    seekBars[0].setProgress((AppData.screenColor >> 16) & 0xFF);
    seekBars[1].setProgress((AppData.screenColor >> 8) & 0xFF);
    seekBars[2].setProgress((AppData.screenColor) & 0xFF);
    // Set color change listener
    seekBars[0].setOnSeekBarChangeListener(colorListener);
    seekBars[1].setOnSeekBarChangeListener(colorListener);
    seekBars[2].setOnSeekBarChangeListener(colorListener);
    // Display color on initial call
    findViewById(R.id.imgConfigColor).setBackgroundColor(AppData.screenColor);
    // Set timer summary value
    ((TextView) findViewById(R.id.txtTimerSummary)).setText(AppData.timerCountdown == 0 ? TextRenderer.disabled : AppData.timerCountdown + " "
        + TextRenderer.secondsUnit);
    // Set checkbox state
    ((CheckBox) findViewById(R.id.chkConfigPower)).setChecked(AppData.showPowerRemain);
    ((CheckBox) findViewById(R.id.chkConfigSunlight)).setChecked(AppData.showSunlight);
    // Show application version
    ((TextView) findViewById(R.id.txtAboutSummary)).setText("Light & LED v1.1.0");
    ((CheckBox) findViewById(R.id.chkConfigAnalytics)).setChecked(AppData.analyticsEnabled);

    // Add debug entries for debug build
    if (ActMain.debugBuild) {
      // Inflate additional main controls
      ((LinearLayout) findViewById(R.id.layConfig)).addView(LayoutInflater.from(this).inflate(R.layout.config_debug, null));
      // Store reference for easy modification later
      debugSummary = (TextView) findViewById(R.id.txtDebugSummary);
      // Set debug summary details
      debugSummary.setText(DeviceReport.buildDebugReport(null));
    }
  }

  /**
   * These are managed dialogs: Activity builds each id once on its first showDialog and reuses it
   * after that. The timer wheel therefore starts at the value that was current when the dialog was
   * first built.
   */
  protected final Dialog onCreateDialog(final int id) {
    Dialog dialog = null;
    switch (id) {
      case 0:
        // The inflated view is also passed to TimerPickListener, so the OK handler can read the
        // wheel from it. Cancel has no listener and only closes the dialog.
        View optionsView = LayoutInflater.from(this).inflate(R.layout.config_timer_dialog, null);
        // Create list of timer values for the picker
        String[] timerChoices = new String[10];
        // Index 0 is Disabled and index i is i*10 seconds, so index 3 reads "30 seconds".
        // setCurrentItem(timerCountdown / 10) relies on this: a countdown of 0 selects Disabled
        // and 90 selects the last entry.
        timerChoices[0] = TextRenderer.disabled;
        for (int i = 1; i < 10; ++i) {
          timerChoices[i] = (i * 10) + " " + TextRenderer.secondsUnit;
        }
        // Create timer picker object from the layout
        WheelView timerPicker = (WheelView) optionsView.findViewById(R.id.wheTimer);
        // Create wheel adapter with the timer choices
        ArrayWheelAdapter<String> wheelAdapter = new ArrayWheelAdapter<String>(this, timerChoices);
        // Assign wheel adapter to the picker
        timerPicker.setViewAdapter(wheelAdapter);
        // Set initial selected item
        timerPicker.setCurrentItem(AppData.timerCountdown / 10);
        wheelAdapter.a(30);
        // Build options dialog
        dialog = new AlertDialog.Builder(this).setCancelable(false)
            .setIcon(R.drawable.icon_time)
            .setTitle(R.string.options_timer)
            .setView(optionsView)
            .setPositiveButton(R.string.ok, new TimerPickListener(this, optionsView))
            .setNegativeButton(R.string.cancel, null).create();
        break;
      case 1:
        TextView about = new TextView(getApplicationContext());
        about.setTextColor(Color.WHITE);
        about.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f);
        // The version text is filled into the string resource as a format argument, and the result
        // is parsed as HTML.
        about.setText(Html.fromHtml(getString(R.string.about_dialog, "v1.1.0")));
        about.setGravity(Gravity.CENTER);
        dialog = new AlertDialog.Builder(this)
            .setCancelable(false)
            .setIcon(R.drawable.expander_ic_minimized)
            .setTitle(R.string.about)
            .setView(about)
            .setPositiveButton(R.string.close, null).create();
        break;
      case 2:
        // Not cancelable, so the user must press enable or disable to leave the dialog.
        dialog = new AlertDialog.Builder(this).setCancelable(false)
            .setIcon(R.drawable.icon_exclamation)
            .setTitle(R.string.dialog_analytics_title)
            .setMessage(R.string.dialog_analytics_info)
            .setPositiveButton(R.string.enable, new AnalyticsEnableListener(this))
            .setNegativeButton(R.string.disable, new AnalyticsDisableListener(this))
            .create();
        break;
      case 3:
        // The changelog text goes inside a ScrollView so long HTML content can scroll. Closing it
        // runs VersionUpgradeListener.
        TextView changeLog = new TextView(getApplicationContext());
        changeLog.setPadding(8, 8, 8, 8);
        changeLog.setTextColor(Color.WHITE);
        changeLog.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f);
        changeLog.setText(Html.fromHtml(getString(R.string.changelog_dialog)));
        ScrollView scroll = new ScrollView(getApplicationContext());
        scroll.addView(changeLog);
        dialog = new AlertDialog.Builder(this)
            .setCancelable(false)
            .setIcon(R.drawable.expander_ic_minimized)
            .setTitle(R.string.changelog)
            .setView(scroll)
            .setPositiveButton(R.string.close, new VersionUpgradeListener(this)).create();
        break;
      case 4:
        TextView thanks = new TextView(getApplicationContext());
        thanks.setPadding(8, 8, 8, 8);
        thanks.setTextColor(Color.WHITE);
        thanks.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f);
        thanks.setText(Html.fromHtml(getString(R.string.thanks_dialog)));
        // LinkMovementMethod lets the user tap the links in the thanks HTML.
        thanks.setMovementMethod(LinkMovementMethod.getInstance());
        ScrollView sw = new ScrollView(getApplicationContext());
        sw.addView(thanks);
        dialog = new AlertDialog.Builder(this)
            .setCancelable(false)
            .setIcon(R.drawable.expander_ic_minimized)
            .setTitle(R.string.thanks)
            .setView(sw)
            .setPositiveButton(R.string.close, null).create();
        break;
    }
    // Ids outside 0 to 4 return null.
    return dialog;
  }

  protected final void onStart() {
    super.onStart();
    AppData.logScreen("SCREEN_CONFIG");
    // Show changes automatically when application is updated
    if (AppData.versionCode < 110) {
      showDialog(3);
    }
  }

  protected final void onStop() {
    super.onStop();
    // Runs on every stop, so toggles made on this screen go to AppData.save even when the user
    // leaves through another screen.
    AppData.save();
  }
}
