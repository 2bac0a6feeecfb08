package net.ej3.util;

import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;

import net.ej3.lightandled.AppData;

/**
 * Analytics hits, under the tracking id (ga_trackingId) of the given tracker config. No
 * analytics service can be reached here, so a hit goes to the log (Logger) instead of being sent.
 * Nothing is sent while analytics is disabled.
 */
public class Tracker {

	public static void sendScreenView(int configRes, String screen) {
		send(configRes, "screen " + screen);
	}

	public static void sendEvent(int configRes, String category, String action, String label, long value) {
		send(configRes, "event " + category + "/" + action + "/" + label + "/" + value);
	}

	public static void sendSimpleEvent(int configRes, String category, String label) {
		send(configRes, "event " + category + "/" + label);
	}

	private static void send(int configRes, String hit) {
		if (AppData.analyticsEnabled) {
			// The tracking id is read from the XML for every logged hit; nothing is cached.
			Logger.log("Tracker", trackingId(configRes) + " " + hit);
		}
	}

	private static String trackingId(int configRes) {
		XmlResourceParser config = AppData.appContext.getResources().getXml(configRes);
		try {
			for (int event = config.next(); event != XmlPullParser.END_DOCUMENT; event = config.next()) {
				// The text of the first element whose name attribute is ga_trackingId is the id.
				if (event == XmlPullParser.START_TAG && "ga_trackingId".equals(config.getAttributeValue(null, "name")))
					return config.nextText();
			}
		} catch (Exception e) {
			Logger.error("Tracker", "" + e);
		} finally {
			// Closed on every path, the early return with the id included.
			config.close();
		}
		return "";
	}
}
