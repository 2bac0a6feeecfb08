/*
 * Banner slot that shows nothing, the first promo image, a randomly chosen promo image or an ad
 * banner, as selected by setMode. init must run first: on its first call it fills the static promo
 * list, and on every call it adds an AdView and a full-size ImageView, then hides the view. mode,
 * randomIndex and items are static, so all instances share them, and the click and ad listeners
 * read them directly.
 */
package net.ej3.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import net.ej3.lightandled.ActMain;
import net.ej3.util.DeviceReport;
import net.ej3.util.Logger;

@SuppressLint("DefaultLocale")
public class PromoAdsSimpleView extends RelativeLayout {

	public PromoAdsSimpleView(Context context) {
		super(context);
	}

	public PromoAdsSimpleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PromoAdsSimpleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Mode values: 0 hidden, 1 first item, 2 random item, 3 ad banner.
	 */
	static int mode = 0;
	static int randomIndex = 0;
	static PromoItem[] items = null;
	ImageView imageView = null;
	AdView adView = null;

	/**
	 * A uri with the startActivity: prefix names a class to launch as a new activity. Any other
	 * string goes to DeviceReport.openMarketLink. A failed class lookup or launch is only logged.
	 */
	void performAction(String uri) {
		if (uri.startsWith("startActivity:")) {
			uri = uri.replace("startActivity:", "");
			if (null == uri) return;
			try {
				Class<?> c = Class.forName(uri);
				Intent i = new Intent(getContext(), c);
				// NEW_TASK lets startActivity work even when the view's context is not an
				// Activity.
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getContext().startActivity(i);
				return;
			} catch (Exception e) {
				Logger.error("PromoAdsView.doAction", "" + e);
			}
		} else {
			DeviceReport.openMarketLink(getContext(), uri);
		}
	}
	
	/**
	 * The mode is stored before the switch so the listeners see it. Modes 1 and 2 dereference
	 * imageView and items, so they need init to have run. Every mode ends with invalidate and
	 * requestLayout.
	 */
	public void setMode(int newMode) {
		mode = newMode;
		switch (newMode) {
			case 0:
				setVisibility(GONE);
				break;
			case 1:
				setVisibility(VISIBLE);
				if (null != imageView) imageView.setVisibility(VISIBLE);
				if (null != adView) adView.setVisibility(GONE);
				imageView.setImageResource(items[0].imageResId);
				imageView.setOnClickListener(new PromoClickListener(this));
				break;
			case 2:
				setVisibility(VISIBLE);
				if (null != imageView) imageView.setVisibility(VISIBLE);
				if (null != adView) adView.setVisibility(GONE);
				// This is a uniform pick over all items, index 0 included. For example, 3 items
				// and a random value of 0.7 give (int)2.1 = 2.
				randomIndex = (int) (items.length * Math.random());
				imageView.setImageResource(items[randomIndex].imageResId);
				imageView.setOnClickListener(new PromoRotateClickListener(this));
				break;
			case 3:
				// Mode 3 leaves visibility unchanged, and PromoAdListener.onAdLoaded reveals the
				// banner once it loads. The request marks the emulator as a test device and
				// attaches a location from DeviceReport.
				Location l = DeviceReport.findBestLocation(ActMain.currentActivity.getApplicationContext(), 300000L);
				AdRequest adRequest = new AdRequest.Builder()
	    	    	.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
	    	    	.setLocation(l)
	    	    	.build();
	    	    adView.loadAd(adRequest);
				break;
		}
		invalidate();
		requestLayout();
	}
	
	private static boolean initialized = false;
	private static String adUnitId = null;
	
	/**
	 * adUnitId is replaced on every call, but the item list is built only on the first call, so
	 * the items passed later are ignored.
	 */
	public void init(Activity act, String defAdUnitId, PromoItem firstItem, PromoItem ... items) {
		adUnitId = defAdUnitId;
		if (!initialized) {
			this.items = new PromoItem[items.length + 1];
			this.items[0] = firstItem;
			// Copies the varargs after firstItem, so items[i] goes to slot i+1; two extras fill
			// slots 1 and 2.
			for (int i = items.length; --i >= 0;) this.items[i + 1] = items[i];
			initialized = true;
		}
		
	    // Each call adds a new AdView and ImageView. The image is added last, so it is drawn above
	    // the banner.
	    adView = new AdView(act);
		adView.setAdUnitId(adUnitId);
	    adView.setAdSize(AdSize.BANNER);
	    adView.setAdListener(new PromoAdListener(this));
	    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	    lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
	    this.addView(adView, lp);

	    imageView = new ImageView(getContext());
	    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
	    lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	    lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
	    addView(imageView, lp);

	    // The view starts hidden until setMode is called with another mode.
	    setMode(0);
	}
	
}
