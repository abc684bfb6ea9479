package de.fennenex.request;

import android.content.Context;

public class BillingHelper {

	public BillingHelper(Context context, String base64PublicKey) {
	}

	public void enableDebugLogging(boolean enable) {
	}

	public void startSetup(ErrorCallback listener) {
	}

	public void queryInventoryAsync(ResponseCallback listener) {
	}

	public void dispose() {
	}
}
