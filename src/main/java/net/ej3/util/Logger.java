package net.ej3.util;

import android.util.Log;

/**
 * Writes to the system log under the app's tag "LED", as "tag: msg", at the level that each
 * method names; log is the verbose level.
 */
public class Logger {

	public static void log(String tag, String msg) {
		// Every method logs under the one tag, so filtering on LED shows all output.
		Log.v("LED", tag + ": " + msg);
	}

	public static void debug(String tag, String msg) {
		Log.d("LED", tag + ": " + msg);
	}

	public static void info(String tag, String msg) {
		Log.i("LED", tag + ": " + msg);
	}

	public static void error(String tag, String msg) {
		Log.e("LED", tag + ": " + msg);
	}
}
