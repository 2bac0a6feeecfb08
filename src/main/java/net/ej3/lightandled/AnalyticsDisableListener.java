package net.ej3.lightandled;

import android.content.DialogInterface;
import android.widget.CheckBox;

/**
 * When disabling analytics, the new setting is reflected on the configuration
/* screen and kept in the AppData singleton.
 */
 
 class AnalyticsDisableListener implements DialogInterface.OnClickListener
{
	final ActConfig config;
	
	AnalyticsDisableListener(ActConfig config)
	{
		this.config = config;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// Updates the in-memory flag only; nothing is saved here.
		AppData.analyticsEnabled = false;
	
		((CheckBox) config.findViewById(R.id.chkConfigAnalytics)).
			setChecked(false);
	}
}
