/*
 * Handles the rate button: records rateItState 1, saves AppData, then opens this package's page
 * through DeviceReport.openAppPage.
 */
package net.ej3.lightandled;

import android.content.DialogInterface;

import net.ej3.util.DeviceReport;

class RateNowListener implements DialogInterface.OnClickListener {

	@Override
	public void onClick(DialogInterface dialog, int which) {
		AppData.rateItState = 1;
		AppData.save();
		DeviceReport.openAppPage(ActMain.currentActivity.getApplicationContext(), "details?id=", "net.ej3.lightandled");
	}

}
