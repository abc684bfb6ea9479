/*
 * A view click handler that behaves like the back key by calling the activity's onBackPressed.
 */
package de.fennenex;

import android.view.View;

class ImpressumBackClickListener implements View.OnClickListener {
	final ImpressumActivity activity;

	ImpressumBackClickListener(ImpressumActivity impressumActivity) {
		activity = impressumActivity;

	}

	@Override
	public void onClick(View v) {
		activity.onBackPressed();
	}
}
