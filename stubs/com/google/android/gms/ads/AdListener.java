package com.google.android.gms.ads;

/**
 * Stand-in for the ads SDK's banner listener: the callbacks that the app overrides, each doing
 * nothing unless overridden. No ad network can be reached here: see AdView.
 */
public abstract class AdListener {

	public void onAdClosed() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}

	public void onAdLeftApplication() {
	}

	public void onAdLoaded() {
	}

	public void onAdOpened() {
	}
}
