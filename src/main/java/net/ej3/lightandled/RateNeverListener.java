/*
 * Handles the rate dialog's no button: sets rateItState to -1 and saves AppData.
 */
package net.ej3.lightandled;

import android.content.DialogInterface;

class RateNeverListener implements DialogInterface.OnClickListener {

	@Override
	public void onClick(DialogInterface dialog, int which) {
		AppData.rateItState = -1;
		AppData.save();
	}

}
