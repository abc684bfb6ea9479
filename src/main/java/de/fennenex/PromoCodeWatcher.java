/*
 * Watches the promo code field: after each edit it stores the full text under "promocode" and, if
 * it matches one of the accepted codes, unlocks premium, saves it and updates the billing screen.
 */
package de.fennenex;

import android.text.Editable;
import android.text.TextWatcher;

import net.grandcentrix.tray.AppPreferences;

class PromoCodeWatcher implements TextWatcher {
	final InAppBilling billing;

	PromoCodeWatcher(InAppBilling inAppBilling) {
		billing = inAppBilling;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		billing.promoCode = billing.promoCodeField.getText().toString();
		AppPreferences appPreferences = new AppPreferences(billing.getBaseContext());
		appPreferences.put("promocode", billing.promoCode);
		// Matches are substrings anywhere in the text; the first code is compared case-sensitively
		// and the other three after lowercasing the input, so any casing of those three is
		// accepted.
		if (billing.promoCode.contains("SOSGPSBG") || billing.promoCode.toLowerCase
				().contains("promomagazine") || billing.promoCode.toLowerCase
				().contains("xmas") || billing.promoCode.toLowerCase
				().contains("promoutility")) {
			appPreferences.put("premium", true);
			billing.showPremiumDialog(billing.getString(R.string
					.premiumpurchasedsucessful_extended));
			billing.premiumPurchased = true;
			billing.savePremium();
			billing.updatePremiumButtons();
			billing.setWaitScreen(false);
		}
	}
}
