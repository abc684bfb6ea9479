/*
 * Restarts the app from a dialog button: it launches the package's own launch activity with
 * CLEAR_TOP and then ends the process.
 */
package de.fennenex;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;

class RestartAppClickListener implements DialogInterface.OnClickListener {
	final InAppBilling billing;

	RestartAppClickListener(InAppBilling inAppBilling) {
		billing = inAppBilling;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		final PackageManager pm =
				billing.getBaseContext().getPackageManager();
		final Intent intent =
				pm.getLaunchIntentForPackage
						(billing.getBaseContext().getPackageName
								());
		intent.addFlags(Intent
				.FLAG_ACTIVITY_CLEAR_TOP);
		billing.startActivity(intent);

		// The process is ended with status 0 right after the launch is requested, dropping all
		// in-memory state.
		System.exit(0);
	}
}
