package net.ej3.lightandled;

import android.widget.SeekBar;

/**
 * After each brightness seekbar change, we do a couple of things:
/* - Disable auto brightness
/* - Update the brightness level to the AppData singleton for later saving
/* - Enact the brightness change for the current activity, but not globally
 */
 
class BrightnessSeekListener implements SeekBar.OnSeekBarChangeListener
{
	final ActMain currentActivity;
	
	BrightnessSeekListener(ActMain activity) {
		this.currentActivity = activity;
	}
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		// Marks the current battery interval as manual so it is logged as a sample.
		ActMain.autoBrightness = false;
		// Progress is read from the main-screen bar rather than the argument, and the value is
		// kept for a later save.
		AppData.screenBrightness = ((SeekBar)
			currentActivity.findViewById(R.id.skbMainBrightness)).getProgress();
		
		// Changes only this window's brightness, not the system setting.
		currentActivity.setScreenBrightness(0.01F * AppData.screenBrightness);
	}

	// Required by parent interface, but never used:
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) { }
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) { }
}
