package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * Stand-in for the ads SDK's banner view. No ad network can be reached here, so it shows no ad:
 * each load ends, later on the main thread as a network answer would, in the listener's
 * onAdFailedToLoad with error code 2 (network error).
 */
public class AdView extends View {

	private String adUnitId = null;

	private AdSize adSize = null;

	private AdListener adListener = null;

	public AdView(Context context) {
		super(context);
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdSize(AdSize adSize) {
		this.adSize = adSize;
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void loadAd(AdRequest request) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// Always code 2, where the SDK fetches an ad.
				if (adListener != null)
					adListener.onAdFailedToLoad(2);
			}
		});
	}
}
