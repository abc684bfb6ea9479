/*
 * Sends alarm messages by SMS and by mail, and decides from the device's country whether in-app
 * billing applies. isCountryAllowed tries the geocoded last known location first, then the SIM
 * country, then the network country, and compares the result with a resource list. sendEmailAlerts
 * and sendSmsToAll build the same text from AlarmStore data: the message plus an optional map link
 * and an optional timestamp. Mail goes out as one AuthActivity launch per address, and SMS as one
 * sendSms call per number. The static reportReceiversContext, shared by every sendSms call, keeps
 * the report receivers to one pair per application context.
 */
package de.fennenex.helper;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import de.fennenex.R;

import de.fennenex.AlarmStore;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import net.grandcentrix.tray.AppPreferences;

public class AlertSender {

	/**
	 * Application context the SMS report receivers were last registered on; it is null until the
	 * first sendSms call.
	 */
	private static Context reportReceiversContext;

	/**
	 * @param context
	 * @return whether the user's country is in the in-app billing locale list
	 */
	public static Boolean isCountryAllowed(Context context)
	{
		new ArrayList<>();
		// Country codes that qualify for in-app billing, copied into a mutable list so it can be
		// sorted in place.
		List locale_inappBilling = new LinkedList(Arrays.asList(context.getResources().getStringArray(R.array.locale_inappbilling)));
		Collections.sort(locale_inappBilling);
		String userCountryLocation = null;


        AppPreferences appPreferences = new AppPreferences(context);



        // Both location permissions must be granted; otherwise the location step is skipped and
        // only the telephony fallback can supply a country.
        if ((ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED)
                && ((ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED))
                )
        {

            LocationManager systemService = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (systemService != null) {

                // The GPS fix is tried first and the network fix only when GPS has none; if both
                // are null the country stays unset.
                Location lastKnownLocation =  systemService.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if(lastKnownLocation ==null)
                {
                    lastKnownLocation =  systemService.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                }

                if (lastKnownLocation != null) {
                    Geocoder geocoder = new Geocoder(context, Locale.getDefault());
                    try {
                        // Reverse geocoding asks for a single address. An exception, such as
                        // having no geocoding backend or network, is printed and the telephony
                        // fallback runs.
                        List<Address> listAddresses = geocoder.getFromLocation(lastKnownLocation.getLatitude(),
                                lastKnownLocation.getLongitude(), 1);
                        if (null != listAddresses && !listAddresses.isEmpty()) {
                            userCountryLocation = listAddresses.get(0).getCountryCode();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }


        // fall back to the SIM or network country when the location gave none
        if (userCountryLocation == null) {
            try {
				// Any exception here, including a missing telephony service, is swallowed and the
				// country stays null, so the method returns false.
				TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService("phone");
				String simCountryIso = telephonyManager.getSimCountryIso();

				// Only a two-letter code is accepted. It is upper-cased with a fixed locale, so
				// "de" becomes "DE" whatever the device language.
				if (simCountryIso != null && simCountryIso.length() == 2) { // SIM country code is available
					userCountryLocation = simCountryIso.toUpperCase(Locale.US);
				}
				else if (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) { // not a CDMA device, use the network country
					String networkCountryIso = telephonyManager.getNetworkCountryIso();
					if (networkCountryIso != null && networkCountryIso.length() == 2) { // network country code is available
						userCountryLocation = networkCountryIso.toUpperCase(Locale.US);
					}
				}
			}
			catch (Exception e) {
			}
        }

		if (locale_inappBilling.size() > 0) {

			// Each list entry gets an exact, case-sensitive match; a null country or an empty list
			// falls through to false.
			for (int i = 0; i < locale_inappBilling.size(); i++)
			{
				if (userCountryLocation != null && userCountryLocation.equals(locale_inappBilling.get(i))) {

					return true;
				}
			}
		}
        return false;
	}

	public static void sendEmailAlerts(Context context, String message)
	{
		// Both optional parts start empty, so with both preferences off the text is the message
		// plus one trailing space, e.g. "Help" becomes "Help ".
		String coordinates = "";
		String dateTime = "";
		Location location = AlarmStore.lastLocation(context);

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);


		SimpleDateFormat dateFormat = new SimpleDateFormat(context.getString(R.string.pref_datetime_format));
		String formattedDateTime = dateFormat.format(new Date(System.currentTimeMillis()));

		try
		{
			List emailsList = AlarmStore.emailAddresses(context);
			// Mail is sent unless pref_send_email is switched off (it defaults to on), and only
			// when at least one address is stored.
			if ((prefs.getBoolean("pref_send_email", true)) && (emailsList.size() != 0))
			{
				if (prefs.getBoolean(context.getString(R.string.pref_smscoordinates), false))
				{
					// Latitude and longitude are cast to float, so each is printed at float rather
					// than double precision in the map link.
					coordinates = coordinates + " http://maps.google.com/maps?q=" + (float) location.getLatitude() + "," + (float) location.getLongitude();
				}

				if (prefs.getBoolean(context.getString(R.string.pref_datetime), false)) {
							dateTime = formattedDateTime + "";
				}

				String text = message + coordinates + " " + dateTime;

				for (int i = 0; i < emailsList.size(); i++)
				{

					// Empty entries are skipped. Every other address gets its own AuthActivity
					// with the text, the stored subject (empty when unset) and the address as
					// extras, which SendMailTask later reads from the activity's intent.
					if (!((String)emailsList.get(i)).toString().equals(""))
					{
						String mailto = ((String)emailsList.get(i)).toString();
						Toast.makeText(context, context.getString(R.string.pref_email_message_status), Toast.LENGTH_LONG).show();

						Intent authIntent = new Intent(context, AuthActivity.class);
						// one screen per address: a single-top one would drop the next address's intent
						authIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						authIntent.putExtra("text", text);
						authIntent.putExtra("subject", prefs.getString("pref_email_subject_name", ""));
						authIntent.putExtra("mailto", mailto);
						context.startActivity(authIntent);
					}
				}
			}
		}
		catch (Exception e)
		{
			// Any exception ends the loop, so addresses after the failing one get no mail; the
			// exception is only printed.
			e.printStackTrace();
		}
	}

	public static void sendSms(String phoneNumber, String message, Context context)
	{
		// Both PendingIntents use request code 0 and flags 0, so every call gets the same
		// broadcasts for "SMS_SENT" and "SMS_DELIVERED", which the receivers registered below pick
		// up.
		PendingIntent sentPendingIntent = PendingIntent.getBroadcast(context, 0, new Intent("SMS_SENT"), 0);
		PendingIntent deliveredPendingIntent = PendingIntent.getBroadcast(context, 0, new Intent("SMS_DELIVERED"), 0);
		// One pair of report receivers for the application, however many SMS go out.
		if (reportReceiversContext != context.getApplicationContext()) {
			reportReceiversContext = context.getApplicationContext();
			reportReceiversContext.registerReceiver(new SmsSentReceiver(), new IntentFilter("SMS_SENT"));
			reportReceiversContext.registerReceiver(new SmsDeliveredReceiver(), new IntentFilter("SMS_DELIVERED"));
		}
		SmsManager smsManager = SmsManager.getDefault();
		// Messages under 160 characters go out as one SMS. Longer ones are split by divideMessage,
		// and each part gets the same sent and delivered intents, so every part raises its own
		// report toast.
		if (message.length() < 160)
		{
			try
			{
				 smsManager.sendTextMessage(phoneNumber, null, message, sentPendingIntent, deliveredPendingIntent);
			}
			catch (Exception e)
			{
				// A send failure thrown here only shows a toast; it does not reach the caller or
				// stop sendSmsToAll.
				Toast.makeText(context, R.string.pref_smssend_error, Toast.LENGTH_SHORT).show();
			}
		}
		else
		{
			ArrayList<String> parts = smsManager.divideMessage(message);
			ArrayList<PendingIntent> sendersList = new ArrayList<PendingIntent>();
			for (int i = 0; i < parts.size(); i++) {
				sendersList.add(sentPendingIntent);
			}
			ArrayList<PendingIntent> deliveredList = new ArrayList<PendingIntent>();
			for (int i = 0; i < parts.size(); i++) {
				deliveredList.add(deliveredPendingIntent);
			}
			try
			{
				smsManager.sendMultipartTextMessage(phoneNumber, null, parts, sendersList, deliveredList);
			}
			catch (Exception e)
			{
				Toast.makeText(context, R.string.pref_smssend_error, Toast.LENGTH_SHORT).show();
			}
		}
	}

	public static void sendSmsToAll(Context context, String message)
	{
			String coordinates = "";
			String dateTime = "";

			Location location = AlarmStore.lastLocation(context);

			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);


			SimpleDateFormat datetimeFormat = new SimpleDateFormat(context.getString(R.string.pref_datetime_format));

			String formattedDateTime = datetimeFormat.format(new Date(System.currentTimeMillis()));

			List numbersList = AlarmStore.smsNumbers(context);
			// With no stored numbers nothing is sent and no pause happens.
			if (numbersList.size() != 0)
			{
				if (prefs.getBoolean(context.getString(R.string.pref_smscoordinates), false))
						coordinates = coordinates + " http://maps.google.com/maps?q=" + (float) location.getLatitude() + "," + (float) location.getLongitude();

				if (prefs.getBoolean(context.getString(R.string.pref_datetime), false)) {
						dateTime = formattedDateTime + "" ;
				}
				// The built text replaces the message parameter, so every number gets the same map
				// link and timestamp.
				message = message + coordinates + " " + dateTime;
				int i = 0;
				while (i < numbersList.size())
				{
						 sendSms((String)numbersList.get(i), message, context);
					try
					{
						// A five-second pause follows every number, the last one included, on the
						// calling thread, so three numbers block for about 15 seconds. An
						// interrupt only cuts the current pause short.
						Thread.sleep(5000L);
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}

					i += 1;
				}
			}
	}
}
