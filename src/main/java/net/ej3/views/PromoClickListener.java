/*
 * Click handler for the first promo image (mode 1). It logs item 0's name with the seconds since
 * lastUseBegin and starts the full-version purchase, casting the view's context to Activity.
 */
package net.ej3.views;

import android.app.Activity;
import android.view.View;

import net.ej3.lightandled.AppData;
import net.ej3.lightandled.Biller;

class PromoClickListener implements View.OnClickListener {
	
	final PromoAdsSimpleView promoView;
	
	PromoClickListener(PromoAdsSimpleView promoView) {
		this.promoView = promoView;
	}
	
	@Override
	public void onClick(View v) {
		AppData.logAd("Promo", PromoAdsSimpleView.items[0].name, (System.currentTimeMillis() - AppData.lastUseBegin) / 1000);
		Biller.buyFullVersion((Activity) promoView.getContext());
	}
	
}
