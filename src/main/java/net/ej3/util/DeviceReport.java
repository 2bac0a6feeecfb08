/*
 * Static helpers that read device state and format it: a picker over each location provider's last
 * fix, date and duration formatters, battery and memory readers, a Play Store link opener, and a
 * debug report builder. buildDebugReport puts build fields, screen metrics from ShapeDrawer, app
 * state from ActMain and AppData, a fresh memory snapshot, battery values and the text logDebug
 * kept into one string, and can save it under external storage through writeTextFile. logDebug and
 * logMemory append to two process-wide StringBuilders that are never cleared here, so their
 * history lasts as long as the process. The screen figures in the report stay zero until
 * ShapeDrawer.initialize has run.
 */
package net.ej3.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.text.format.Time;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

import net.ej3.lightandled.ActMain;
import net.ej3.lightandled.AppData;

public class DeviceReport {

	/**
	 * The twelve zodiac signs from Aries to Pisces, as start and end dates in compact UTC form.
	 */
	public final static String[][] zodiacPeriods = { { "19700321T000000Z", "19700420T235959Z" },
			{ "19700421T000000Z", "19700521T235959Z" }, { "19700522T000000Z", "19700621T235959Z" },
			{ "19700622T000000Z", "19700722T235959Z" }, { "19700723T000000Z", "19700821T235959Z" },
			{ "19700822T000000Z", "19700922T235959Z" }, { "19700923T000000Z", "19701023T235959Z" },
			{ "19701024T000000Z", "19701120T235959Z" }, { "19701121T000000Z", "19701221T235959Z" },
			{ "19701222T000000Z", "19700120T235959Z" }, { "19700121T000000Z", "19700219T235959Z" },
			{ "19700220T000000Z", "19700320T235959Z" } };

	/*--------------------------------------------------------------------------------------------------------------
	 -- Alarm Apps
	 ---------------------------------------------------------------------------------------------------------------*/
	private static boolean alarmAppsResolved = false;

	private static int alarmAppIndex = -1;

	/**
	 * Each row holds a display label, a package name and a fully qualified activity class; several
	 * rows can share one package and name different activities in it.
	 */
	public final static String[][] alarmApps = {
			{ "Google", "com.android.alarmclock", "com.android.alarmclock.AlarmClock" },
			{ "Google(2.3+)", "com.android.deskclock", "com.android.deskclock.DeskClock" },
			{ "Google(2.3+)*", "com.google.android.deskclock", "com.android.deskclock.DeskClock" },
			{ "HTC", "com.htc.android.worldclock", "com.htc.android.worldclock.WorldClockTabControl" },
			{ "HTC Timer", "com.htc.android.worldclock", "com.htc.android.worldclock.TimerAlert" },
			{ "HTC Alarm", "com.htc.android.worldclock", "com.htc.android.worldclock.AlarmAlert" },
			{ "Samsung", "com.sec.android.app.clockpackage", "com.sec.android.app.clockpackage.ClockPackage" },
			{ "Samsung Alarm", "com.sec.android.app.clockpackage",
					"com.sec.android.app.clockpackage.alarm.AlarmAlert" },
			{ "Motorola Timer", "com.motorola.blur.alarmclock",
					"com.motorola.blur.alarmclock.AlarmTimerAlert" },
			{ "Motorola Alert", "com.motorola.blur.alarmclock", "com.motorola.blur.alarmclock.AlarmAlert" },
			{ "Motorola", "com.motorola.blur.alarmclock", "com.motorola.blur.alarmclock.AlarmClock" },
			{ "SonyEricsson", "com.sonyericsson.alarm", "com.sonyericsson.alarm.Alarm" },
			{ "LG", "com.lge.clock", "com.lge.clock.LaunchActivity" },
			{ "LG Alarm", "com.lge.clock.alarm", "com.lge.clock.alarm.LaunchActivity" } };

	/*--------------------------------------------------------------------------------------------------------------
	 -- Calendar Apps
	 ---------------------------------------------------------------------------------------------------------------*/
	private static boolean calendarAppsResolved = false;

	private static int calendarAppIndex = -1;

	/**
	 * Same three-column layout as alarmApps: label, package, activity class.
	 */
	public final static String[][] calendarApps = {
			{ "Google", "com.android.calendar", "com.android.calendar.LaunchActivity" },
			{ "Google (API 2.2+)", "com.google.android.calendar", "com.android.calendar.LaunchActivity" },
			{ "HTC Calendar", "com.htc.calendar", "com.htc.calendar.LaunchActivity" },
			{ "HTC Calendar Month", "com.htc.calendar", "com.htc.calendar.MonthActivity" },
			{ "Moto Blur Calendar", "com.motorola.blur.calendar", "com.motorola.blur.calendar.LaunchActivity" },
			{ "Droid Corporate", "com.motorola.calendar", "com.motorola.calendar.LaunchActivity" },
			{ "LG Calendar", "com.lge.calendar", "com.lge.calendar.LaunchActivity" } };

	/*--------------------------------------------------------------------------------------------------------------
	 -- Various
	 ---------------------------------------------------------------------------------------------------------------*/
	private static StringBuilder logBuffer = new StringBuilder(1024 << 1);

	/**
	 * Collects every snapshot logMemory has taken, separated by blank lines; logBuffer above
	 * collects the logDebug entries kept with keepInLog.
	 */
	private static StringBuilder memoryLog = new StringBuilder(1024 << 1);

	/** Find the index of the maximum element in an int array. */
	public static int indexOfMax(int[] a) {
		// Scans from the last index down to 1 against the best so far, using a strict comparison.
		// Index 0 wins any tie it takes part in; among other tied maxima the highest index wins,
		// e.g. {3,5,5} gives 2. An empty array gives 0.
		int i = 0;
		for (int k = a.length - 1; k > 0; k--)
			if (a[i] < a[k])
				i = k;
		return i;
	}

	/** Find the index of the minimum element in a long array. */
	public static int indexOfMin(long[] a) {
		// Mirror of indexOfMax with a strict greater-than, so {4,1,1} gives 2 and an empty array
		// gives 0.
		int i = 0;
		for (int k = a.length - 1; k > 0; k--)
			if (a[i] > a[k])
				i = k;
		return i;
	}

	/** Returns the most accurate and timely previously detected location. */
	public static Location findBestLocation(Context context, long maxAge) {
		long minTime = 0;
		float bestAccuracy = Float.MAX_VALUE;
		long bestTime = Long.MIN_VALUE;
		Location bestResult = null;

		// Fixes newer than this count as recent; e.g. with maxAge 60000 only fixes from the last
		// minute qualify.
		minTime = System.currentTimeMillis() - maxAge;

		// Iterate through all the providers on the system, keeping
		// note of the most accurate result within the acceptable time limit.
		// If no result is found within maxAge, return the newest Location.

		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

		List<String> matchingProviders = locationManager.getAllProviders();
		for (String provider : matchingProviders) {
			Location location = locationManager.getLastKnownLocation(provider);
			if (location != null) {
				float accuracy = location.getAccuracy();
				long time = location.getTime();

				// A recent fix replaces the best only if its accuracy radius is smaller, so once
				// any recent fix is held the older ones below can no longer win. A fix whose time
				// equals minTime exactly matches neither branch.
				if (time > minTime && accuracy < bestAccuracy) {
					bestResult = location;
					bestAccuracy = accuracy;
					bestTime = time;
				} else if (time < minTime && bestAccuracy == Float.MAX_VALUE && time > bestTime) {
					// While no recent fix has been taken, bestAccuracy is still Float.MAX_VALUE,
					// so the newest stale fix is kept as the fallback.
					bestResult = location;
					bestTime = time;
				}
			}
		}

		// fake location for debug builds
		if (ActMain.debugBuild && bestResult == null) {
			// Without any provider fix, debug builds get a fixed position stamped with the current
			// time; other builds return null.
			bestResult = new Location("debug");
			bestResult.setAccuracy(10.0f);
			bestResult.setAltitude(800.0);
			bestResult.setLatitude(40.995124);
			bestResult.setLongitude(-5.665469);
			bestResult.setTime(System.currentTimeMillis());
		}

		return bestResult;
	}

	// Base64 public key, kept in parts
	public static String joinParts() {
		// The parts are concatenated in array order with nothing between them.
		String[] parts = {
				"YOUR_BASE64_PUBLIC_KEY_PART_1",
				"YOUR_BASE64_PUBLIC_KEY_PART_2",
				"YOUR_BASE64_PUBLIC_KEY_PART_3",
				"YOUR_BASE64_PUBLIC_KEY_PART_4",
				"YOUR_BASE64_PUBLIC_KEY_PART_5",
				"YOUR_BASE64_PUBLIC_KEY_PART_6", "YOUR_BASE64_PUBLIC_KEY_PART_7" };

		String key = "";
		for (String part : parts)
			key = key + part;

		return key;
	}

	/*--------------------------------------------------------------------------------------------------------------
	 -- Time and Text
	 ---------------------------------------------------------------------------------------------------------------*/
	public static String formatTime(long millis, int style) {
		Time t = new Time();
		t.set(millis);

		return formatTimeStyle(t, style);
	}

	public static String formatDuration(long start, long end) {
		// The sign of the span is dropped; e.g. start 0 and end 3900000 ms give m = 65, printed as
		// "1h05m".
		final long m = Math.abs(end - start) / 60000;

		return Long.toString(m / 60) + "h" + ((m % 60) < 10 ? "0" : "") + Long.toString(m % 60) + "m";
	}

	public static String formatTimePattern(long millis, String pattern) {
		Time t = new Time();
		t.set(millis);

		return t.format(pattern);
	}

	public static String formatTimeStyle(Time t, int style) {
		StringBuilder s = new StringBuilder();

		// Weekday and month names come from Time.format and are cut to two and three letters; a
		// style outside 0 to 7 yields an empty string.
		switch (style) {
		case 0:// "22-Sep"
			String month2 = t.format("%B");
			if (month2.length() > 3)
				month2 = month2.substring(0, 3);

			s.append(t.monthDay);
			s.append("-");
			s.append(capitalize(month2));
			break;

		case 1:// "22-Sep.-2011"
			String month3 = t.format("%B");
			if (month3.length() > 3)
				month3 = month3.substring(0, 3);

			s.append(t.monthDay);
			s.append("-");
			s.append(capitalize(month3));
			s.append(".-");
			s.append(t.year);
			break;

		case 2:// "Th.22-Sep.-2011"
			String dayOfWeekS4 = t.format("%A");
			if (dayOfWeekS4.length() > 2)
				dayOfWeekS4 = dayOfWeekS4.substring(0, 2);

			s.append(capitalize(dayOfWeekS4));
			s.append(".");
			String month4 = t.format("%B");
			if (month4.length() > 3)
				month4 = month4.substring(0, 3);

			s.append(t.monthDay);
			s.append("-");
			s.append(capitalize(month4));
			s.append(".-");
			s.append(t.year);
			break;

		case 3:// "Th. 22 Sep.'11"
			String dayOfWeekS5 = t.format("%a");
			if (dayOfWeekS5.length() > 2)
				dayOfWeekS5 = dayOfWeekS5.substring(0, 2);

			s.append(capitalize(dayOfWeekS5));
			s.append(". ");
			String month5 = t.format("%b");
			if (month5.length() > 3)
				month5 = month5.substring(0, 3);

			s.append(t.monthDay);
			s.append(" ");
			s.append(capitalize(month5));
			s.append(".'");
			s.append(t.format("%y"));
			break;

		case 4:// "Th."
			String dayOfWeekS6 = t.format("%A");
			if (dayOfWeekS6.length() > 2)
				dayOfWeekS6 = dayOfWeekS6.substring(0, 2);

			s.append(capitalize(dayOfWeekS6));
			s.append(".");
			break;

		case 5:// "Thursday"
			s.append(capitalize(t.format("%A")));
			break;

		case 6: // RFC 2445 date and time
			s.append(t.format2445());
			break;

		case 7: // Swatch Internet Time of the current moment
			// This case discards the time held in t and changes its timezone, so the caller's Time
			// object is altered; it then holds the current moment shifted one hour ahead of UTC.
			t.switchTimezone("UTC"); // BMT = UTC+1
			t.set(System.currentTimeMillis() + 3600000);
			t.normalize(false);

			// A day has 1000 beats of 86.4 s each, so one hour is 41.67 beats, one minute 0.694
			// and one second 0.0116; 12:00:00 gives @500.
			int swatch = (int) ((t.hour * 41.6666f) + (t.minute * 0.6944f) + (t.second * 0.01157f));
			s.append("@");
			s.append(swatch);
			break;
		}

		return s.toString();
	}

	public static String capitalize(String str) {
		char[] array = str.toCharArray();
		// The string must be non-empty, since array[0] is read unconditionally.
		array[0] = Character.toUpperCase(array[0]);

		return String.valueOf(array);
	}

	/*--------------------------------------------------------------------------------------------------------------
	 -- Debug
	 ---------------------------------------------------------------------------------------------------------------*/
	public static void openAppPage(Context c, String baseUri, String slug) {
		// The joined string is passed on as the slug, so openMarketLink puts its own scheme or
		// store prefix in front of it.
		String uri = baseUri + slug;

		openMarketLink(c, uri);
	}

	/**
	 * Does nothing outside debug builds. When keepInLog is set, the entry stays in logBuffer for the
	 * life of the process and later appears in buildDebugReport.
	 */
	public static void logDebug(String tag, String msg, boolean keepInLog, boolean toast) {
		if (ActMain.debugBuild) {
			Log.d("LED", tag + ": " + msg);

			if (keepInLog || toast) {
				// Toast and log entry share one text: an RFC 2445 timestamp, the tag and the
				// message on separate lines.
				StringBuilder b = new StringBuilder(256);
				b.append(formatTime(System.currentTimeMillis(), 6));
				b.append("\n");
				b.append(tag);
				b.append("\n");
				b.append(msg);

				if (toast)
					Toast.makeText(AppData.appContext, b, Toast.LENGTH_SHORT).show();

				if (keepInLog)
					logBuffer.append(b + "\n\n");
			}
		}
	}

	public static boolean isNetworkAvailable(Context c) {
		ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when no network is active, which counts as
		// unavailable.
		return ni != null && ni.isAvailable() && ni.isConnected();
	}

	public static boolean isPackageInstalled(Context context, String packageName) {
		PackageManager manager;
		boolean installed;

		installed = false;

		// A null context gives false without querying the package manager.
		if (context != null) {
			manager = context.getPackageManager();
			try {
				// The returned info is not used; only whether the lookup throws
				// NameNotFoundException decides the answer.
				manager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
				installed = true;
			} catch (PackageManager.NameNotFoundException e) {
				installed = false;
			}
		}

		return installed;
	}

	/**
	 * The path is relative to external storage, and an existing file is overwritten. Returns false
	 * on any IO error, after closing what was opened.
	 */
	public static boolean writeTextFile(String fileNameAndPath, String text) {
		FileWriter fw = null;
		BufferedWriter bw = null;
		boolean success = false;

		try {
			fw = new FileWriter(Environment.getExternalStorageDirectory() + "/" + fileNameAndPath);

			bw = new BufferedWriter(fw);

			bw.write(text);

			bw.close();

			fw.close();

			success = true;
		} catch (IOException e) {
			// Closing the BufferedWriter also closes the FileWriter beneath it, so only the outer
			// one that exists is closed.
			try {
				if (bw != null)
					bw.close();
				else if (fw != null)
					fw.close();
			} catch (IOException e2) {
			}
		}

		return success;
	}

	public static String buildDebugReport(String logFile) {
		StringBuilder b = new StringBuilder(1024 << 2);

		// DEVICE INFO
		b.append("+----------------------------------------------------");
		b.append("\n| Device Info");
		b.append("\nBRAND: " + Build.BRAND);
		b.append("\nDEVICE: " + Build.DEVICE);
		b.append("\nDISPLAY: " + Build.DISPLAY);
		b.append("\nMANUFACTURER: " + Build.MANUFACTURER);
		b.append("\nMODEL: " + Build.MODEL);
		b.append("\nPRODUCT: " + Build.PRODUCT);

		b.append("\nVERSION.SDK: " + Build.VERSION.SDK);
		b.append("\nVERSION.CODENAME: " + Build.VERSION.CODENAME);
		b.append("\nVERSION.RELEASE: " + Build.VERSION.RELEASE);

		b.append("\ndeviceWidth: " + ShapeDrawer.screenWidth);
		b.append("\ndeviceHeight: " + ShapeDrawer.screenHeight);
		b.append("\ndeviceDensity: " + ShapeDrawer.density);

		// APP DATA
		b.append("\n\n+----------------------------------------------------");
		b.append("\n| ActMain");

		b.append("\n");
		b.append(ActMain.getDebugInfo());

		b.append("\n\n+----------------------------------------------------");
		b.append("\n| AppData");
		b.append("\n");
		b.append(AppData.getDebugSummary());

		// MEMORY
		b.append("\n\n+----------------------------------------------------");
		b.append("\n| Memory");

		b.append("\n");
		// Without a context only the native heap lines appear, and this snapshot is also appended
		// to memoryLog.
		b.append(logMemory(null, null));

		// BATTERY, SIGNAL & POSITION
		b.append("\n\n+----------------------------------------------------");
		b.append("\n| Battery, Signal & Position");

		b.append("\nbatteryIsPlugged: " + AppData.batteryPlugged);
		b.append("\nbatteryLevel: " + AppData.currentLevel);

		// LOG
		b.append("\n\n+----------------------------------------------------");
		b.append("\n| Log");

		b.append("\n");
		b.append(logBuffer);

		// The boolean from writeTextFile is ignored, so a failed write still returns the report.
		if (logFile != null)
			writeTextFile(logFile, b.toString());

		return b.toString();
	}

	/** Play Store */
	public static void openMarketLink(Context c, String slug) {
		String uri = "market://";
		// fall back to the web store when the Play Store app is missing
		if (!isPackageInstalled(c, "com.android.vending"))
			uri = "https://play.google.com/store/" + (slug.startsWith("details?id=") ? ("apps/") : "");

		uri += slug;

		Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
		marketIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			// Any failure to start the activity is shown as a short toast instead of being thrown.
			c.startActivity(marketIntent);
		} catch (Exception e) {
			Toast.makeText(c, TextRenderer.unsupportedAction, Toast.LENGTH_SHORT).show();
		}
	}

	/** Returns [Level, Temperature, Voltage, Is Plugged In]. */
	public static int[] getBatteryInfo(Context context) {
		int[] b = new int[4];
		b[0] = -1;// level

		// Registering a null receiver for the sticky battery broadcast returns its last intent
		// without subscribing to updates.
		Intent batteryIntent = context.getApplicationContext().registerReceiver(null,
				new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		if (batteryIntent != null) {
			int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
			int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);

			// The level is scaled to a percentage, e.g. level 45 of scale 50 gives 90; a level of
			// 0 leaves the -1 marker in place.
			if (level > 0 && scale > 0)
				b[0] = (level * 100) / scale;

			b[1] = batteryIntent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
			b[2] = batteryIntent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
			b[3] = batteryIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);// 0 when not plugged in
		}

		return b;
	}

	public static String logMemory(Context c, String logFile) {
		StringBuilder b = new StringBuilder(128);

		// Heading line: the RFC 2445 timestamp followed by the local hour and minute in brackets.
		b.append(formatTime(System.currentTimeMillis(), 6) + " [" + formatTimePattern(System.currentTimeMillis(), "%H:%Mh")
				+ "]");

		long[] m = getMemoryInfo(c);

		// Byte counts are divided by 1048576 to print MB with one decimal, e.g. 3145728 bytes
		// shows as "3.0 MB".
		b.append("\nNativeHeapAllocated: " + String.format("%.1f MB", m[0] / 1048576f) + " [" + m[0] + " Bytes]");
		b.append("\nNativeHeapFree: " + String.format("%.1f MB", m[1] / 1048576f) + " [" + m[1] + " Bytes]");
		b.append("\nNativeHeap: " + String.format("%.1f MB", m[2] / 1048576f) + " [" + m[2] + " Bytes]");

		// A negative value is the marker set by getMemoryInfo when no context was given, so these
		// system lines are left out.
		if (m[3] >= 0)
			b.append("\nSystemAvailableMemory: " + String.format("%.1f MB", m[3] / 1048576f) + " [" + m[3]
					+ " Bytes]");

		if (m[4] >= 0)
			b.append("\nSystemThreshold: " + String.format("%.1f MB", m[4] / 1048576f) + " [" + m[4] + " Bytes]");

		if (m[5] >= 0)
			b.append("\nSystemLowMemory: " + (m[5] == 1));

		// A blank line separates this snapshot from the previous one; the first snapshot has none
		// before it.
		if (memoryLog.length() > 0)
			memoryLog.append("\n\n");
		memoryLog.append(b);

		// The file receives the whole snapshot history kept so far, not only this snapshot.
		if (logFile != null)
			writeTextFile(logFile, memoryLog.toString());

		return b.toString();
	}

	public static long[] getMemoryInfo(Context c) {
		// [NATIVE_ALLOCATED, NATIVE_FREE, NATIVE_HEAP, AVAILABLE, THRESHOLD, LOW]
		long[] m = new long[6];
		// -1 marks the system fields as unread; logMemory checks for it and skips them.
		m[3] = -1;// AVAILABLE
		m[4] = -1;// THRESHOLD
		m[5] = -1;// LOW

		m[0] = Debug.getNativeHeapAllocatedSize();
		m[1] = Debug.getNativeHeapFreeSize();
		m[2] = Debug.getNativeHeapSize();

		// The three system fields are filled only when a context is given; the native heap values
		// never need one.
		if (c != null) {
			ActivityManager activityManager = (ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE);

			ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
			activityManager.getMemoryInfo(memoryInfo);

			m[3] = memoryInfo.availMem;
			m[4] = memoryInfo.threshold;
			m[5] = (memoryInfo.lowMemory ? 1 : 0);
		}

		return m;
	}
}
