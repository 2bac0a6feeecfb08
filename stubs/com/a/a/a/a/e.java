package com.a.a.a.a;

/**
 * Stand-in for the in-app billing library's event handler, which the app implements
 * (BillingListener). No billing service can be reached here: see c.
 */
public interface e {

	/** A product was purchased. */
	void a(String productId, h details);

	/** Billing failed with the given error code. */
	void a(int errorCode, Throwable error);

	/** The processor is ready to purchase. */
	void b();

	/** The purchase history was restored. */
	void a();
}
