package com.a.a.a.a;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the in-app billing library's processor, which talks to the store app's billing
 * service. No store or billing service can be reached here, so it answers unpaid: it never reports
 * itself ready, a purchase cannot start (error 101, failed to start the purchase, to the handler),
 * no activity result is its own, and no product is owned unless a test's own call to setOwned says
 * so.
 */
public class c {

	private static final Set<String> owned = new HashSet<String>();

	private final e handler;

	public c(Context context, String licenseKey, e handler) {
		this.handler = handler;
	}

	/** Whether the product is owned. */
	public boolean a(String productId) {
		return owned.contains(productId);
	}

	/** Starts the purchase of the product: with no store to open, it fails to start. */
	public boolean a(Activity activity, String productId) {
		handler.a(101, null);
		return false;
	}

	/** Handles the result of the store's purchase screen: none was opened, so none is handled. */
	public boolean a(int requestCode, int resultCode, Intent data) {
		return false;
	}

	/** For tests only: marks the product as owned or not. */
	public static void setOwned(String productId, boolean isOwned) {
		if (isOwned)
			owned.add(productId);
		else
			owned.remove(productId);
	}
}
