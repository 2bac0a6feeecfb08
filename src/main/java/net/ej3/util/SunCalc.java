package net.ej3.util;

import android.text.format.Time;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Sunrise and sunset by the sunrise equation: the mean solar anomaly and the equation of the
 * centre give the sun's ecliptic longitude, hence its declination and the solar transit at the
 * longitude; the hour angle at which the sun's centre stands 0.833 degrees below the horizon
 * (refraction and the sun's radius) puts sunrise before and sunset after the transit.
 */
public class SunCalc {

	/** Days from 1970-01-01 00:00 UTC to the J2000 epoch, 2000-01-01 12:00 UTC. */
	private static final double J2000_DAYS = 10957.5;

	/**
	 * Returns {sunrise, sunset} of the date monthDay-month-year (month 1-12) plus dayOffset days,
	 * in the given time zone. Where the sun does not rise or set that day, both fall at the
	 * transit (polar night) or half a day from it (midnight sun).
	 */
	public static Time[] getSunTimes(int dayOffset, int monthDay, int month, int year, double latitude,
			double longitude, String timezone) {
		Calendar date = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		// Clearing zeroes the time of day, so the instant is midnight UTC of the date.
		date.clear();
		// A lenient calendar rolls days past the month's end over, so dayOffset may cross months,
		// e.g. 30 June plus 1 is 1 July.
		date.set(year, month - 1, monthDay + dayOffset);

		// Mean solar noon at the longitude, in days from J2000 (0.0008 for the leap seconds).
		double noon = date.getTimeInMillis() / 86400000.0 - J2000_DAYS + 0.5 + 0.0008 - longitude / 360.0;
		double anomaly = Math.toRadians((357.5291 + 0.98560028 * noon) % 360.0);
		double centre = 1.9148 * Math.sin(anomaly) + 0.02 * Math.sin(2 * anomaly) + 0.0003 * Math.sin(3 * anomaly);
		double eclipticLongitude = Math.toRadians((Math.toDegrees(anomaly) + centre + 180.0 + 102.9372) % 360.0);
		double transit = noon + 0.0053 * Math.sin(anomaly) - 0.0069 * Math.sin(2 * eclipticLongitude);
		double declination = Math.asin(Math.sin(eclipticLongitude) * Math.sin(Math.toRadians(23.44)));

		double phi = Math.toRadians(latitude);
		double cosHourAngle = (Math.sin(Math.toRadians(-0.833)) - Math.sin(phi) * Math.sin(declination))
				/ (Math.cos(phi) * Math.cos(declination));
		// Clamped to -1..1, since acos gives NaN outside it: 0 degrees when the sun never rises,
		// 180 when it never sets.
		double hourAngle = Math.toDegrees(Math.acos(Math.max(-1.0, Math.min(1.0, cosHourAngle))));

		return new Time[] { toTime(transit - hourAngle / 360.0, timezone), toTime(transit + hourAngle / 360.0, timezone) };
	}

	private static Time toTime(double daysFromJ2000, String timezone) {
		Time t = new Time(timezone);
		// Days from J2000 plus 10957.5 are days since 1970; times 86,400,000 gives the millisecond
		// instant.
		t.set(Math.round((daysFromJ2000 + J2000_DAYS) * 86400000.0));

		return t;
	}
}
