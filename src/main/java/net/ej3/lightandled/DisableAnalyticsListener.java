package net.ej3.lightandled;

import android.content.DialogInterface;

/**
 * Click handler for the disable button of the analytics dialog: stores the choice and saves it.
 */
class DisableAnalyticsListener implements DialogInterface.OnClickListener {

	@Override
	public void onClick(DialogInterface dialog, int which) {
		AppData.analyticsEnabled = false;
		AppData.save();
	}

}
