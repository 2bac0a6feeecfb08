package net.ej3.lightandled;

import android.content.DialogInterface;

/**
 * Click handler for the disable button of the analytics dialog; it does nothing.
 */
class DisableAnalyticsListener implements DialogInterface.OnClickListener {

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}

}
