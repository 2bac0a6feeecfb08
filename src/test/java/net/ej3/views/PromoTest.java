/*
 * Checks the main screen's promo banner through its modes, which these tests read through the
 * static mode field: 0 hidden, 1 the first promo, 2 a random promo after a failed ad, and 3
 * waiting for an ad. setUp resets the statics and builds ActMain with a camera and battery.
 * Because AdView.loadAd posts onAdFailedToLoad(2) to the main looper, the started screen is
 * already in mode 2. Ownership of the full version comes only from setOwned.
 */
package net.ej3.views;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import net.ej3.lightandled.ActBuy;
import net.ej3.lightandled.ActMain;
import net.ej3.lightandled.Phone;
import net.ej3.lightandled.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PromoTest {

    private ActMain main;

    private PromoAdsSimpleView banner;

    @Before
    public void setUp() throws Exception {
        Phone.reset();
        Phone.camera();
        Phone.battery(80, 0);
        main = Robolectric.buildActivity(ActMain.class).setup().get();
        banner = main.findViewById(R.id.promoAds);
    }

    /** Whether the banner shows the image of that resource. */
    static boolean shows(PromoAdsSimpleView banner, int imageResId) {
        // Compares pixels, not objects: the image view's bitmap against a fresh decode of the
        // resource, which works only while the view holds a BitmapDrawable.
        Bitmap shown = ((BitmapDrawable) banner.imageView.getDrawable()).getBitmap();
        return shown.sameAs(BitmapFactory.decodeResource(Phone.app().getResources(), imageResId));
    }

    @Test
    public void mainScreenShowsAPromoWhenNoAdComesUnlessBought() throws Exception {
        // the ad request failed: a random promo
        assertEquals(2, PromoAdsSimpleView.mode);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(View.GONE, banner.adView.getVisibility());
        // The static randomIndex names the promo that was chosen, and items lists the four promos
        // in this order.
        assertTrue(shows(banner, PromoAdsSimpleView.items[PromoAdsSimpleView.randomIndex].imageResId));
        assertArrayEquals(new PromoItem[] {ActMain.removeAdsPromo, ActMain.nacPromo, ActMain.apsPromo,
                ActMain.sqrPromo}, PromoAdsSimpleView.items);

        // a new start once bought
        Phone.reset();
        com.a.a.a.a.c.setOwned("net.ej3.lightandled.full", true);
        banner = Robolectric.buildActivity(ActMain.class).setup().get().findViewById(R.id.promoAds);
        assertEquals(0, PromoAdsSimpleView.mode);
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void modesHideShowTheFirstPromoOrAskForAnAd() {
        banner.setMode(0);
        assertEquals(View.GONE, banner.getVisibility());
        banner.setMode(1);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // Mode 1 shows the first item, the remove-ads promo, and not the one after it.
        assertTrue(shows(banner, R.drawable.promo_led_unlock));
        assertFalse(shows(banner, R.drawable.promo_nac));

        // an ad that loads while mode 3 stands replaces the promo; a late one is ignored
        banner.setMode(3);
        // A listener made for the banner delivers the load directly while the banner waits in mode
        // 3.
        new PromoAdListener(banner).onAdLoaded();
        assertEquals(View.VISIBLE, banner.adView.getVisibility());
        assertEquals(View.GONE, banner.imageView.getVisibility());
        // Running the looper delivers the failure queued when mode 3 asked for an ad, which falls
        // back to mode 2; a load that arrives after that is ignored.
        ShadowLooper.idleMainLooper();
        new PromoAdListener(banner).onAdLoaded();
        assertEquals(2, PromoAdsSimpleView.mode);
        assertEquals(View.GONE, banner.adView.getVisibility());
        assertEquals(View.VISIBLE, banner.imageView.getVisibility());

        // bought: a failed ad leaves mode 3
        com.a.a.a.a.c.setOwned("net.ej3.lightandled.full", true);
        // When the full version is owned, the queued failure leaves the mode at 3 instead of
        // falling back to a promo.
        banner.setMode(3);
        ShadowLooper.idleMainLooper();
        assertEquals(3, PromoAdsSimpleView.mode);
    }

    @Test
    public void promoTapsBuyOrOpenTheirPage() {
        // randomIndex picks the promo that a tap acts on; item 0 tries to buy, the billing
        // processor reports error 101 at once, and the app shows its purchase error dialog.
        PromoAdsSimpleView.randomIndex = 0;
        banner.imageView.performClick();
        assertEquals("Cannot purchase", Phone.latestTitle());

        PromoAdsSimpleView.randomIndex = 1;
        // Item 1 opens its store page, and with no store app installed it uses the https address.
        banner.imageView.performClick();
        assertEquals("https://play.google.com/store/apps/details?id=net.ej3.nightalarmclock",
                Phone.opened());

        // An action string names a screen by class name; that screen starts as a new task, and an
        // unknown class starts nothing.
        banner.performAction("startActivity:" + ActBuy.class.getName());
        Intent started = shadowOf(Phone.app()).getNextStartedActivity();
        assertEquals(ActBuy.class.getName(), started.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags());
        banner.performAction("startActivity:net.ej3.NoSuchScreen");
        assertNull(shadowOf(Phone.app()).getNextStartedActivity());

        banner.setMode(1);
        // Clearing the dialogs ensures the title read next comes from this tap in mode 1.
        ShadowAlertDialog.reset();
        banner.imageView.performClick();
        assertEquals("Cannot purchase", Phone.latestTitle());
    }
}
