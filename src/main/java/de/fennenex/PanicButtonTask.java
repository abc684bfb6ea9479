package de.fennenex;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import de.fennenex.helper.AlertSender;
import de.fennenex.helper.CallDialer;

/**
 * Sends the panic alert for the power-button alarm: the SMS off the UI thread (AlertSender waits
 * 5 s after each number), then the e-mails and the call.
 */
class PanicButtonTask extends AsyncTask<Void, Void, Void> {
	final PanicButtonAlarmActivity activity;
	final Context context;
	final String message;

	PanicButtonTask(PanicButtonAlarmActivity activity) {
		this.activity = activity;
		this.context = activity.getBaseContext();
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		this.message = sharedPref.getString(activity.getString(R.string.pref_smsmessage_panic), null);
	}

	@Override
	protected Void doInBackground(Void... params) {
		AlertSender.sendSmsToAll(context, message);
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		AlertSender.sendEmailAlerts(context, message);
		new CallDialer().dialNumber(context, 0);
	}
}
