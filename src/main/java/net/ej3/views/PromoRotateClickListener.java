/*
 * Click handler for the random promo image (mode 2). It logs the shown item's name, then buys the
 * full version for index 0 or runs the item's action through performAction otherwise. randomIndex
 * is read at click time, so the latest pick applies.
 */
package net.ej3.views;

import android.app.Activity;
import android.view.View;

import net.ej3.lightandled.AppData;
import net.ej3.lightandled.Biller;

class PromoRotateClickListener implements View.OnClickListener {
	
	final PromoAdsSimpleView promoView;
	
	PromoRotateClickListener(PromoAdsSimpleView promoView) {
		this.promoView = promoView;
	}
	
	@Override
	public void onClick(View v) {
		AppData.logAd("Promo", PromoAdsSimpleView.items[PromoAdsSimpleView.randomIndex].name, (System.currentTimeMillis() - AppData.lastUseBegin) / 1000);
		if (PromoAdsSimpleView.randomIndex == 0) Biller.buyFullVersion((Activity) promoView.getContext());
		else promoView.performAction(PromoAdsSimpleView.items[PromoAdsSimpleView.randomIndex].action);
	}

}
