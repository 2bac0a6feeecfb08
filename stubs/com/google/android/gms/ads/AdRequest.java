package com.google.android.gms.ads;

import android.location.Location;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the ads SDK's ad request: the test devices and the location that an ad is asked
 * for. No ad network can be reached here: see AdView.
 */
public class AdRequest {

	public static final String DEVICE_ID_EMULATOR = "emulator";

	public final List<String> testDevices;

	public final Location location;

	private AdRequest(Builder builder) {
		testDevices = builder.testDevices;
		location = builder.location;
	}

	public static class Builder {

		private final List<String> testDevices = new ArrayList<String>();

		private Location location = null;

		public Builder addTestDevice(String deviceId) {
			testDevices.add(deviceId);
			return this;
		}

		public Builder setLocation(Location location) {
			this.location = location;
			return this;
		}

		public AdRequest build() {
			return new AdRequest(this);
		}
	}
}
