/*
 * Dialog click listener that ignores its activity argument and does nothing on any click.
 */
package de.fennenex;

import android.content.DialogInterface;

class FallDetectionClickListener implements DialogInterface.OnClickListener {

	FallDetectionClickListener(final FallDetectionActivity activity) {}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {}

}
