/*
 * Shows whether premium is active and lets the user buy it. onCreate reads the stored premium
 * flag, draws the status, shows the wait screen and starts BillingHelper setup with
 * BillingSetupListener. The buy button launches the purchase flow with the package name as
 * payload, and the result comes back through onActivityResult into the helper. The remaining
 * methods persist the flag, redraw the status, toggle the wait screen and show dialogs.
 */
package de.fennenex;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import net.grandcentrix.tray.AppPreferences;

import de.fennenex.request.BillingHelper;
import de.fennenex.request.BillingResult;
import de.fennenex.request.ResponseCallback;

/**
 * The premium screen: buys the "premium_12" subscription from the store or takes a promo code.
 */
public class InAppBilling extends AppCompatActivity {

	static final String SKU_PREMIUM = "premium_12";
	/**
	 * Passed to launchPurchaseFlow as the request code of the purchase screen.
	 */
	static final int RC_REQUEST = 10001;

	BillingHelper billingHelper;
	ResponseCallback inventoryListener;
	boolean premiumPurchased;
	String promoCode;
	EditText promoCodeField;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_inappbilling);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setTitle(R.string.premium_title);

		promoCodeField = (EditText) findViewById(R.id.promo_code);
		promoCodeField.addTextChangedListener(new PromoCodeWatcher(this));
		((Button) findViewById(R.id.button_buy)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The wait screen also disables the buy button, so a second tap cannot start
				// another flow while this one is pending.
				setWaitScreen(true);
				billingHelper.launchPurchaseFlow(InAppBilling.this, SKU_PREMIUM, RC_REQUEST,
						new PurchaseFinishedListener(InAppBilling.this), getPackageName());
			}
		});

		premiumPurchased = new AppPreferences(getBaseContext()).getBoolean("premium", false);
		updatePremiumButtons();
		// Stays on until something calls setWaitScreen(false), for example showError.
		setWaitScreen(true);
		inventoryListener = new InventoryQueryListener(this);
		billingHelper = new BillingHelper(this, FenneNexActivity.billingKey);
		billingHelper.startSetup(new BillingSetupListener(this));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The helper gets the first look. If it was released in onDestroy or the request is not
		// its own, the result goes to the default handling.
		if (billingHelper == null || !billingHelper.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (billingHelper != null) {
			billingHelper.dispose();
			// Nulled so that a late onActivityResult falls through to super instead of reaching a
			// disposed helper.
			billingHelper = null;
		}
	}

	/** The payload sent with the purchase comes back with it. */
	boolean handleResult(BillingResult purchase) {
		// The purchase flow is launched with getPackageName() as payload, so any other payload,
		// including null, gives false.
		return getPackageName().equals(purchase.getPayload());
	}

	void savePremium() {
		new AppPreferences(getBaseContext()).put("premium", premiumPurchased);
	}

	void updatePremiumButtons() {
		((TextView) findViewById(R.id.premium_status)).setText(premiumPurchased ? R.string.premium_active : R.string.premium_inactive);
		findViewById(R.id.button_buy).setVisibility(premiumPurchased ? View.GONE : View.VISIBLE);
	}

	void setWaitScreen(boolean set) {
		findViewById(R.id.wait_screen).setVisibility(set ? View.VISIBLE : View.GONE);
		findViewById(R.id.button_buy).setEnabled(!set);
	}

	void showError(String message) {
		showMessage("Error: " + message);
		// Hiding the wait screen re-enables the buy button after a failed step.
		setWaitScreen(false);
	}

	void showMessage(String message) {
		new AlertDialog.Builder(this).setMessage(message).setNeutralButton(R.string.ok, null).show();
	}

	/** After premium is unlocked the app restarts, so every screen sees it. */
	void showPremiumDialog(String message) {
		new AlertDialog.Builder(this).setMessage(message)
				.setPositiveButton(R.string.ok, new RestartAppClickListener(this)).show();
	}
}
