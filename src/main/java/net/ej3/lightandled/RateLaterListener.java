/*
 * Handles the rate dialog's later button: sets rateItState to 0 and saves AppData.
 */
package net.ej3.lightandled;

import android.content.DialogInterface;

class RateLaterListener implements DialogInterface.OnClickListener {

	@Override
	public void onClick(DialogInterface dialog, int which) {
		AppData.rateItState = 0;
		AppData.save();
	}

}
