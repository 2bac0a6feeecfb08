package net.ej3.lightandled;

import android.content.DialogInterface;

/**
 * Raises the version code stored in the preferences file to 110
/* and saves it, if it is older.
 */
 
class VersionUpgradeListener implements DialogInterface.OnClickListener
{
	final ActConfig config;
	
	VersionUpgradeListener(ActConfig config)
	{
		this.config = config;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// Only ever raises the stored version, so a newer value is never lowered.
		if (AppData.versionCode < 110)
		{
			AppData.versionCode = 110;
			
			AppData.save();
		}
	}
}
