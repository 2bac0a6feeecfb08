package net.ej3.lightandled;

import android.content.DialogInterface;

/**
 * Click handler for the enable button of the analytics dialog: stores the choice and saves it.
 */
class EnableAnalyticsListener implements DialogInterface.OnClickListener {

	@Override
	public void onClick(DialogInterface dialog, int which) {
		AppData.analyticsEnabled = true;
		AppData.save();
	}

}
