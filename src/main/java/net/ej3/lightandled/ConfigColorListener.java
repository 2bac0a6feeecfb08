package net.ej3.lightandled;

import android.widget.SeekBar;

/**
 * After each color seekbar is adjusted, we compute the new ARGB value
/* and fill the color preview box.
 */
 
class ConfigColorListener implements SeekBar.OnSeekBarChangeListener
{
	final ActConfig config;
	
	ConfigColorListener(ActConfig config)
	{
		this.config = config;
	}
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{			
		// Builds opaque ARGB from the three bar values. Example: 255,128,0 gives 0xffff8000. Bars
		// above 255 spill into the next channel.
		AppData.screenColor = 0xff000000 +
			(ActConfig.seekBars[0].getProgress() << 16) +
			(ActConfig.seekBars[1].getProgress() << 8) +
			 ActConfig.seekBars[2].getProgress();

		config.findViewById(R.id.imgConfigColor).setBackgroundColor(AppData.screenColor);
		config.findViewById(R.id.imgConfigColor).invalidate();
	}

	// Required by parent interface, but never used:
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) { }
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) { }
}
