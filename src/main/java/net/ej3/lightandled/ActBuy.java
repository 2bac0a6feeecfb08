/*
 * Shows whether the full version has been bought and lets the user start the purchase. onCreate
 * binds the views once. onResume asks Biller for the purchase state on every return to the screen
 * and restyles the views to match. The checkout button hands the purchase to Biller, and
 * onActivityResult gives each result back to Biller first. A static field keeps the latest
 * instance of the screen.
 */
package net.ej3.lightandled;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ActBuy extends Activity implements OnClickListener {

  // Static reference to the current buy screen
  public static Activity currentActivity = null;
  // Screen controls
  private TextView summary = null;
  private TextView shareware = null;
  private LinearLayout layout = null;
  private Button checkoutButton = null;

  /**
   * Displays the screen according to the version state; free version or full version
   */
  private void applyVersion(final boolean fullVersion) {
    // Both branches set the same four views, so all of them must already be bound by onCreate
    // before onResume makes the first call.
    if (fullVersion) {
      layout.setBackgroundResource(R.drawable.buy_full);
      summary.setText(R.string.buy_version_full);
      summary.setTextColor(Color.GREEN);
      shareware.setVisibility(View.GONE);
      checkoutButton.setVisibility(View.GONE);
    } else {
      layout.setBackgroundResource(R.drawable.buy_free);
      summary.setText(R.string.buy_version_free);
      summary.setTextColor(Color.RED);
      shareware.setVisibility(View.VISIBLE);
      checkoutButton.setVisibility(View.VISIBLE);
    }
  }

  @Override
  protected final void onActivityResult(final int requestId, final int resultCode, final Intent data) {
    // Biller sees every result first, and the superclass only gets the ones that Biller returns
    // false for.
    if (!Biller.onActivityResult(requestId, resultCode, data)) {
      super.onActivityResult(requestId, resultCode, data);
    }
  }

  @Override
  public final void onClick(final View item) {
    switch (item.getId()) {
      case R.id.btnBuyOpenCheckout:
        AppData.logClick("btnBuyOpenCheckout");
        Biller.buyFullVersion(this);
        break;
    }
  }

  @Override
  protected final void onCreate(final Bundle icicle) {
    super.onCreate(icicle);
    // Each creation replaces the static reference with this instance.
    currentActivity = this;
    // The singletons are created with the application context before onResume and onClick call
    // Biller.
    AppData.getInstance(getApplicationContext());
    Biller.getInstance(getApplicationContext());
    setContentView(R.layout.buy);
    layout = (LinearLayout) findViewById(R.id.layBuyInfo);
    summary = (TextView) findViewById(R.id.txtBuyVersionSummary);
    shareware = (TextView) findViewById(R.id.txtBuyInfoShareware);
    checkoutButton = (Button) findViewById(R.id.btnBuyOpenCheckout);
  }

  @Override
  protected final void onDestroy() {
    super.onDestroy();
  }

  @Override
  protected final void onResume() {
    super.onResume();
    // The state is checked again on every resume, so returning from checkout refreshes the screen
    // without recreating it.
    applyVersion(Biller.isFullVersionPurchased());
  }

  @Override
  protected final void onStart() {
    super.onStart();
    // Log the screen view
    AppData.logScreen("SCREEN_BUY");
  }

  @Override
  protected final void onStop() {
    super.onStop();
  }
}
