/*
 * Ad callbacks for the banner inside a PromoAdsSimpleView. Every event is logged with the seconds
 * elapsed since AppData.lastUseBegin. A load failure switches the view to the random promo image
 * (mode 2) unless the full version is bought. A successful load swaps the image for the banner.
 */
package net.ej3.views;

import android.view.View;

import com.google.android.gms.ads.AdListener;

import net.ej3.lightandled.AppData;
import net.ej3.lightandled.Biller;
import net.ej3.util.Logger;

class PromoAdListener extends AdListener {
	
	final PromoAdsSimpleView promoView;
	
	PromoAdListener(PromoAdsSimpleView promoView) {
		super();
		this.promoView = promoView;
	}
	
	@Override
	public void onAdClosed() {
		// Elapsed time is in whole seconds: 12500 ms gives 12.
		AppData.logAd("Banner", "AdClosed", (System.currentTimeMillis() - AppData.lastUseBegin) / 1000);
		Logger.info("PromoAdsView.AdListener.onAdClosed", "");
	}
	@Override
	public void onAdFailedToLoad(int errorCode) {
		AppData.logAd("Banner", "AdFailedToLoad", (System.currentTimeMillis() - AppData.lastUseBegin) / 1000);
		Logger.info("PromoAdsView.AdListener.onFailedToReceiveAd", "onFailedToReceiveAd; errorCode: " + errorCode);
		if (!Biller.isFullVersionPurchased()) promoView.setMode(2);
	}
	@Override
	public void onAdLeftApplication() {
		AppData.logAd("Banner", "AdLeftApplication", (System.currentTimeMillis() - AppData.lastUseBegin) / 1000);
		Logger.info("PromoAdsView.AdListener.onAdLeftApplication", "");
	}
	@Override
	public void onAdLoaded() {
		AppData.logAd("Banner", "AdLoaded", (System.currentTimeMillis() - AppData.lastUseBegin) / 1000);
		Logger.info("PromoAdsView.AdListener.onAdLoaded", "onAdLoaded");
		// A load that completes after the mode moved away from 3, or after a purchase, must not
		// reveal the banner.
		if (PromoAdsSimpleView.mode != 3) return;
		if (Biller.isFullVersionPurchased()) return;
		promoView.setVisibility(View.VISIBLE);
		if (null != promoView.imageView) promoView.imageView.setVisibility(View.GONE);
		if (null != promoView.adView) promoView.adView.setVisibility(View.VISIBLE);
	}
	@Override
	public void onAdOpened() {
		AppData.logAd("Banner", "AdOpened", (System.currentTimeMillis() - AppData.lastUseBegin) / 1000);
		Logger.info("PromoAdsView.AdListener.onAdOpened", "");
	}
}
