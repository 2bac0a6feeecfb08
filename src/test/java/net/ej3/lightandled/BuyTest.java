/*
 * Drives ActBuy through the free and full states of its summary and checkout controls. It also
 * covers the dialog that a checkout click opens as network and billing readiness change, which
 * billing error codes open a dialog and which only log, and how a purchase is tracked. Dialog
 * titles are read with Phone.latestTitle() and log text with Phone.log().
 */
package net.ej3.lightandled;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BuyTest {

    @Before
    public void setUp() throws Exception {
        Phone.reset();
    }

    @Test
    public void buyScreenShowsTheFreeOrTheFullState() {
        ActivityController<ActBuy> controller = Robolectric.buildActivity(ActBuy.class).setup();
        ActBuy buy = controller.get();
        TextView summary = buy.findViewById(R.id.txtBuyVersionSummary);
        assertEquals("Free version", summary.getText().toString());
        assertEquals(Color.RED, summary.getCurrentTextColor());
        assertEquals(View.VISIBLE, buy.findViewById(R.id.txtBuyInfoShareware).getVisibility());
        assertEquals(View.VISIBLE, buy.findViewById(R.id.btnBuyOpenCheckout).getVisibility());

        // bought while the screen was in the background
        com.a.a.a.a.c.setOwned("net.ej3.lightandled.full", true);
        // A pause and resume is enough for the screen to pick up the new ownership: the summary
        // turns green, and the shareware note and checkout button go.
        controller.pause().resume();
        assertEquals("Full version", summary.getText().toString());
        assertEquals(Color.GREEN, summary.getCurrentTextColor());
        assertEquals(View.GONE, buy.findViewById(R.id.txtBuyInfoShareware).getVisibility());
        assertEquals(View.GONE, buy.findViewById(R.id.btnBuyOpenCheckout).getVisibility());
    }

    @Test
    public void checkoutNeedsTheNetworkThenTheBillingProcessor() {
        ActBuy buy = Robolectric.buildActivity(ActBuy.class).setup().get();
        View checkout = buy.findViewById(R.id.btnBuyOpenCheckout);
        ConnectivityManager connectivity = (ConnectivityManager) buy.getSystemService(ConnectivityManager.class);
        // Kept so the real network can be restored after simulating none.
        NetworkInfo network = connectivity.getActiveNetworkInfo();

        shadowOf(connectivity).setActiveNetworkInfo(null);
        checkout.performClick();
        // The network is checked first: with none, the click stops at "Network error".
        assertEquals("Network error", Phone.latestTitle());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        checkout.performClick();
        // With a network but billing not ready, the click ends at "Cannot purchase".
        assertEquals("Cannot purchase", Phone.latestTitle());

        // ready: the purchase goes to the processor, which cannot reach a store here
        Biller.billingListener.b();
        checkout.performClick();
        assertEquals("Cannot connect", Phone.latestTitle());
        // The store cannot be reached, so the click ends at the same "Cannot connect" title that
        // code 101 maps to in the next test, and nothing is owned.
        assertFalse(Biller.isFullVersionPurchased());
        assertTrue(Phone.log().contains("errorCode: 101"));
    }

    @Test
    public void billingErrorsShowTheirDialogsOrOnlyLogAndPurchasesAreTracked() {
        Robolectric.buildActivity(ActBuy.class).setup();
        // Codes 100, 102, 103 and 110 share the "Cannot purchase" dialog; only 101 differs.
        for (int code : new int[] {100, 102, 103, 110}) {
            Biller.billingListener.a(code, null);
            assertEquals("Cannot purchase", Phone.latestTitle());
        }
        Biller.billingListener.a(101, null);
        assertEquals("Cannot connect", Phone.latestTitle());

        // Kept to show that code 1 opens no new dialog and only logs the code and error.
        Dialog last = ShadowDialog.getLatestDialog();
        Biller.billingListener.a(1, new RuntimeException("user canceled"));
        assertSame(last, ShadowDialog.getLatestDialog());
        assertTrue(Phone.log().contains("errorCode: 1; error: java.lang.RuntimeException"));

        Biller.billingListener.a("net.ej3.lightandled.full", new com.a.a.a.a.h());
        // The line has Tracker's "event category/label" form, which Tracker writes only while
        // AppData.analyticsEnabled is true, so analytics starts enabled here.
        assertTrue(Phone.log().contains("event Buy/net.ej3.lightandled.full"));
    }
}
