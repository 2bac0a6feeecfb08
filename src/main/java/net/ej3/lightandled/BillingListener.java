/*
 * Receives callbacks from the object made in Biller. The a variant taking a product id logs it and
 * records the purchase through AppData.logPurchase, the error variant shows a preset dialog on
 * ActBuy.currentActivity, b sets Biller.purchaseReady, and a with no arguments only logs.
 */
package net.ej3.lightandled;

import net.ej3.util.Logger;

class BillingListener  implements com.a.a.a.a.e {
    @Override
    public void a(String productId, com.a.a.a.a.h details) {
        Logger.info("Biller.onProductPurchased",
                "Product " + productId + " was successfully purchased");

        AppData.logPurchase(productId);
    }

    @Override
    public void a(int errorCode, Throwable error) {
        Logger.log("Biller.onBillingError",
                "errorCode: " + errorCode + "; error: " + error);

        // Codes 100, 102, 103 and 110 show preset dialog 2, and 101 shows dialog 1; any other code
        // is only logged.
        switch (errorCode) {
            case 100:
            case 102:
            case 103:
            case 110:
                DialogHelper.showPresetDialog(ActBuy.currentActivity, 2);

                break;
            case 101:
                DialogHelper.showPresetDialog(ActBuy.currentActivity, 1);

                break;
        }
    }

    @Override
    public void b() {
        Logger.info("Biller.onBillingInitialized",
                "BillingProcessor was initialized and its ready to purchase");

        Biller.purchaseReady = true;
    }

    @Override
    public void a() {
        Logger.info("Biller.onPurchaseHistoryRestored",
                "Purchase history was restored");
    }
}
