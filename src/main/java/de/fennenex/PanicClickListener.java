package de.fennenex;

import android.view.View;
import android.widget.Toast;


/**
 * Starts the given panic alarm screen on click. If AlarmStore.noSmsContact returns true, only the
 * please_select_smsnumber toast appears.
 */
class PanicClickListener implements View.OnClickListener {
	final PanicActivity activity;
	final Class<?> alarmActivity;


	PanicClickListener(PanicActivity activity, Class<?> alarmActivity) {
		this.activity = activity;
		this.alarmActivity = alarmActivity;
	}

	@Override
	public void onClick(View v) {
		boolean rc = AlarmStore.noSmsContact(this.activity
				.getBaseContext());
		if (rc) {
			Toast.makeText(this.activity.getApplicationContext(),
					R.string.please_select_smsnumber, Toast.LENGTH_LONG)
					.show();
		} else {
			PanicActivity.startPanicAlarm(this.activity, this.alarmActivity);
		}
	}

}
