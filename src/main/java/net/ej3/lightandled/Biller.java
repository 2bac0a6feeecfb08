/*
 * Holds one com.a.a.a.a.c, built by getInstance from the app context, DeviceReport.joinParts() and
 * a shared BillingListener, and routes purchase calls through it. BillingListener.b sets
 * purchaseReady, which buyFullVersion needs before it calls a on that object.
 */
package net.ej3.lightandled;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import net.ej3.util.DeviceReport;
import net.ej3.util.Logger;

// This class is merely a wrapper for the billing processor.
public class Biller {
    private static com.a.a.a.a.c billingProcessor;

    static boolean purchaseReady = false;

    private static Biller instance = null;

    /**
     * Shared listener whose b callback sets purchaseReady.
     */
    protected static com.a.a.a.a.e billingListener =
            new BillingListener();

    private Biller(Context app) {
        billingProcessor = new com.a.a.a.a.c(app,
                DeviceReport.joinParts(),
                billingListener);
    }

    public static synchronized Biller getInstance(Context app) {
        if (instance == null) {
            instance = new Biller(app);
        }

        return instance;
    }

    public static void buyFullVersion(Activity activity) {
        // A null activity does nothing; without a network preset dialog 0 shows, and when not
        // ready preset dialog 2 shows.
        if (activity != null) {
            if (!DeviceReport.isNetworkAvailable(activity.getApplicationContext())) {
                Logger.debug("Biller.buyFullVersion", "show(BILLING_NETWORK_ERROR)");

                DialogHelper.showPresetDialog(activity, 0);
            } else if ((billingProcessor == null) || (!purchaseReady)) {
                Logger.debug("Biller.buyFullVersion", "show(BILLING_CANT_PURCHASE)");

                DialogHelper.showPresetDialog(activity, 2);
            } else {
                Logger.debug("Biller.buyFullVersion", "bp.purchase");

                billingProcessor.a(activity,
                        "net.ej3.lightandled.full");
            }
        }
    }

    public static boolean isFullVersionPurchased() {
        // False until getInstance has made the object.
        return (billingProcessor != null) &&
                (billingProcessor.a("net.ej3.lightandled.full"));
    }

    public static boolean onActivityResult(int requestCode,
                                           int resultCode, Intent data) {
        // There is no null check here, so getInstance must run before any call.
        return billingProcessor.a(requestCode,
                resultCode, data);
    }
}
