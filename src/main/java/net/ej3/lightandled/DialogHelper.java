/*
 * Builds and shows the app's fixed alert dialogs. Presets 0 to 3 go through showDialog, which
 * moves the show call onto the main thread when needed, and the button listeners update and save
 * AppData.
 */
package net.ej3.lightandled;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class DialogHelper {
	
	/**
	 * On the main looper's thread the dialog is shown at once. From any other thread a
	 * DialogShowTask is posted to the main looper, so the dialog appears some time after this
	 * method returns.
	 */
	public static void showDialog(final Dialog dialog) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			if (null != dialog) {
				dialog.show();
			}
		} else {
			new Handler(Looper.getMainLooper()).post(new DialogShowTask(dialog));
		}
	}
	
	/**
	 * Presets 0 to 2 are non-cancelable error notices whose only button just dismisses. Preset 3
	 * asks for analytics consent and 4 asks for a rating. Any other value shows nothing.
	 */
	public static void showPresetDialog(Context context, int preset) {
		switch (preset) {
			case 0:
				showDialog(
					new AlertDialog.Builder(context)
						.setCancelable(false)
						.setIcon(R.drawable.icon_exclamation)
						.setTitle(R.string.buy_network_error)
						.setMessage(R.string.buy_network_error_info)
						.setPositiveButton(R.string.ok, null)
						.create()
				);
				break;
			case 1:
				showDialog(
					new AlertDialog.Builder(context)
						.setCancelable(false)
						.setIcon(R.drawable.icon_exclamation)
						.setTitle(R.string.buy_cant_connect)
						.setMessage(R.string.buy_cant_connect_info)
						.setPositiveButton(R.string.ok, null)
						.create()
				);
				break;
			case 2:
				showDialog(
					new AlertDialog.Builder(context)
						.setCancelable(false)
						.setIcon(R.drawable.icon_exclamation)
						.setTitle(R.string.buy_cant_purchase)
						.setMessage(R.string.buy_cant_purchase_info)
						.setPositiveButton(R.string.ok, null)
						.create()
				);
				break;
			case 3:
				showDialog(
					new AlertDialog.Builder(context)
						.setCancelable(false)
						.setIcon(R.drawable.icon)
						.setTitle(R.string.dialog_analytics_title)
						.setMessage(R.string.dialog_analytics_info)
				    	.setPositiveButton(R.string.enable, new EnableAnalyticsListener())
				    	.setNegativeButton(R.string.disable, new DisableAnalyticsListener())
				    	.create()
			    );
				break;
			case 4:
				// This preset calls show() directly on the calling thread, without the main-looper
				// handoff of showDialog.
				new AlertDialog.Builder(context)
					.setCancelable(false)
					.setIcon(R.drawable.icon_exclamation)
					.setTitle(R.string.dialog_rate_it_title)
					.setMessage(R.string.dialog_rate_it_summary)
					.setPositiveButton(R.string.dialog_rate_it_rate, new RateNowListener())
					.setNeutralButton(R.string.dialog_rate_it_later, new RateLaterListener())
					.setNegativeButton(R.string.dialog_rate_it_no, new RateNeverListener())
					.create()
					.show();
				break;
		}
	}

}
