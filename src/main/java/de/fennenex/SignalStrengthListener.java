/*
 * Reacts to phone signal-strength changes on behalf of a Reactivate instance. When the warning
 * preference is on and the warning is armed, a weak or unknown GSM reading vibrates the phone,
 * posts notification 16 and disarms the flag. Any other callback cancels notification 16 and
 * re-arms it. Because the flag is shared with Reactivate, readings of 2, 2, 2 alternate between
 * warning, cancelling and warning again.
 */
package de.fennenex;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;

import net.grandcentrix.tray.AppPreferences;

class SignalStrengthListener extends PhoneStateListener {

	final Reactivate reactivate;

	SignalStrengthListener(final Reactivate reactivate, final UserInfoNotificationReceiver userInfoNotificationReceiver) {
		this.reactivate = reactivate;
	}

	@Override
	public void onSignalStrengthsChanged(SignalStrength strength) {

		super.onSignalStrengthsChanged(strength);
		AppPreferences prefs = new AppPreferences(this.reactivate.getBaseContext());
		// GSM strength is reported in the 0 to 31 range, with 99 meaning unknown. The warning
		// therefore fires for readings 0, 1, 2 or 99, and only if the flag is armed and this
		// preference is on, which defaults to off.
		final boolean signalWarningEnabled = prefs.getBoolean(this.reactivate.getString(R.string.pref_warning_signalstrength), false);
		// Low or no signal >> Schwach
		if ((strength.getGsmSignalStrength() <= 2 ||
				strength.getGsmSignalStrength() == 99)
				&& this.reactivate.signalWarningArmed
				&& signalWarningEnabled)
		{

			// Low signal, vibrate user
			Vibrator v = (Vibrator)this.reactivate.getBaseContext().getSystemService(Context.VIBRATOR_SERVICE);
			// Start immediately
			long [] pattern = {0, 100, 100, 100, 100, 100, 100, 100, 100, 100};
			// The pattern starts at once and gives five 100 ms pulses with 100 ms pauses between
			// them, played once.
			v.vibrate(pattern, -1);

			// Show notification in system bar
		    Intent launchNotificationIntent = new Intent(this.reactivate.getBaseContext(), FenneNexActivity.class);
		    // FLAG_UPDATE_CURRENT reuses the existing pending intent for FenneNexActivity and only
		    // replaces its extras.
		    PendingIntent pending = PendingIntent.getActivity(this.reactivate.getBaseContext(), 0, launchNotificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			NotificationCompat.Builder builder = new NotificationCompat.Builder(this.reactivate.getBaseContext(), "default");
            builder.setAutoCancel(true);
			// The later setDefaults call replaces this one, so the notification uses only sound
			// and lights; the vibration comes from the pattern above.
			builder.setDefaults(NotificationCompat.DEFAULT_ALL)
		    .setWhen(System.currentTimeMillis())
		    .setSmallIcon(R.drawable.icon)
		    .setTicker(this.reactivate.getBaseContext().getText(R.string.notification_NETWORKFAILURE))
		    .setContentTitle(
		    		this.reactivate.getBaseContext().getText(R.string.notification_NETWORKFAILURE))
		    .setContentText("")
		    .setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_LIGHTS)
		    .setContentIntent(pending)
			.setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
		    .setContentInfo("");

			((NotificationManager) this.reactivate.getBaseContext().getSystemService(Context.NOTIFICATION_SERVICE)).notify(16, builder.build());
			// Disarming stops the next weak reading from warning again. Instead, that reading
			// takes the else branch.
			this.reactivate.signalWarningArmed = false;
		} else {
			// The manager is stored in Reactivate's static field before cancelling. Cancelling
			// notification 16 is harmless when nothing is posted.
			Reactivate.notificationManager = (NotificationManager) this.reactivate.getBaseContext().getSystemService(Context.NOTIFICATION_SERVICE);
			Reactivate.notificationManager.cancel(16);
			this.reactivate.signalWarningArmed = true;
		}
	}

}
