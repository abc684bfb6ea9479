/*
 * Watches phone call states and, while the allow-SMS-on-call switch is on, reacts to calls from
 * the numbers AlarmStore lists for SMS. A ringing call from a listed number shows a toast and
 * vibrates, and the number is kept in a field because the later IDLE state does not carry it.
 * OFFHOOK marks the call as picked up. On IDLE, only a call that rang and was never picked up
 * sends an SMS back to the matching number, with a map query for the last stored location.
 */
package de.fennenex;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.List;

import net.grandcentrix.tray.AppPreferences;

import de.fennenex.helper.AlertSender;

class CallStateSmsListener extends PhoneStateListener {
	Context context;
	public CallStateSmsListener(Context context) {
		this.context = context;
	}

	private boolean offHook = false;
	private boolean callAnswered;
	// The number that rang: the IDLE state does not carry it.
	private String ringingNumber = "";

	@Override
	public void onCallStateChanged(int state, String incomingNumber) {

		// Nothing is done unless READ_CALL_LOG is granted.
		if ((ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED)
				&& (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED)) {
			return;
		}

		String message;
		String datetimestring, temp;

		// The switch is read again on every state change, so turning it on or off takes effect
		// from the next event.
		AppPreferences mAppPreferences = new AppPreferences(context);
		boolean allowedCalls = mAppPreferences.getBoolean("key_switch_allow_sms_oncall", false);
		if (allowedCalls == true) {
			if (TelephonyManager.CALL_STATE_RINGING == state) {
				ringingNumber = incomingNumber;
				List<String> mItems = AlarmStore.smsNumbers(context);
				if (mItems.size() != 0) {
					for (int i = 0; i < mItems.size(); i++) {
						temp = mItems.get(i);
						// Comparing interned strings with == is true exactly when the two texts
						// are equal, so this is an exact match with no cleanup of the number.
						if (incomingNumber.intern() == temp.intern()) {
							final String strString = context.getResources().getString(R.string.contacts_callforsms_toast) + " " + incomingNumber;
							Toast.makeText(context, strString, Toast.LENGTH_LONG).show();
							Toast.makeText(context, context.getResources().getString(R.string.contacts_callforsms_toast) + " " + incomingNumber, Toast.LENGTH_LONG).show();
							Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
							// Start without a delay, then alternate 100 ms vibration and 100 ms pause
							long[] pattern = { 0, 100, 100, 100, 100, 100, 100, 100, 100, 100 };
							// Repeat index -1 plays the pattern once: the nine 100 ms steps after
							// the zero delay give five pulses with four pauses.
							v.vibrate(pattern, -1);

							// Lacking both location permissions ends the handler at once, so the
							// remaining list entries are not checked.
							if ((ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
									&& (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
								return;
							}

						}

					}

				}
			}
			if (TelephonyManager.CALL_STATE_OFFHOOK == state) {
				// remember that the call went off hook
				offHook = true;

			}

			if (state == TelephonyManager.CALL_STATE_IDLE) {
				// This restores the number saved while ringing; if no call rang before, it is
				// still the empty string.
				incomingNumber = ringingNumber;
				// An outgoing call also passes through OFFHOOK, so its end counts as picked up and
				// sends nothing.
				if (offHook) {
					callAnswered = true; // else you know they declined
				}
				offHook = false; // make this false for the next call
				if (callAnswered == false) {
					List<String> mItems = AlarmStore.smsNumbers(context);

					if (mItems.size() != 0) {
						for (int i = 0; i < mItems.size(); i++) {
							temp = "";
							// Whitespace is stripped from the caller's number only, so a stored
							// entry that contains spaces never matches.
							incomingNumber = incomingNumber.replaceAll("\\s+", "");
							String listedNumber = mItems.get(i);
							if (incomingNumber.intern() == listedNumber.intern()) {

								message = context.getResources().getString(R.string.sms_text_EMC_location);
								String recipient = mItems.get(i);
								Location location = AlarmStore.lastLocation(context);
								SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
								datetimestring = context.getString(R.string.pref_datetime_format);
								// The pattern from pref_datetime_format is applied to the current
								// time, and the result is used only when the pref_datetime switch
								// is on.
								datetimestring = new SimpleDateFormat(datetimestring).format(new java.sql.Date(System.currentTimeMillis()));

								if (AlarmStore.smsNumbers(context).size() != 0) {
									// The coordinates are cast to float before they are appended,
									// so the query reads "latitude,longitude" at float precision,
									// for example 52.52,13.405.
									String mapLink = new StringBuilder(" http://maps.google.com/maps?q=")
											.append((float) location.getLatitude()).append(",")
											.append((float) location.getLongitude()).toString();

									boolean showtime = preferences.getBoolean(context.getString(R.string.pref_datetime), false);
									if (showtime == true) {
										// temp is reset to empty for each entry, so with the time
										// switch off the SMS ends in a single space.
										temp = datetimestring + "h";
									}
									AlertSender.sendSms(recipient, message + mapLink + " " + temp, context);
								}

							}
						}

					}
				
				}
				
				// This is cleared on every IDLE, so the next call is judged afresh.
				callAnswered = false;
			} // End of bracket testing if phone state is idle.

		}
	}
}
