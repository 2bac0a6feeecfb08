/*
 * Runnable that shows the dialog it holds, posted to the main looper by DialogHelper.
 */
package net.ej3.lightandled;

import android.app.Dialog;

class DialogShowTask implements Runnable {
	
	private final Dialog dialog;
	
	DialogShowTask(final Dialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public void run() {
		dialog.show();
	}
	
}
