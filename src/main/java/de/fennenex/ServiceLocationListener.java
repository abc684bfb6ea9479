/*
 * Watches location updates for the map service and raises an alarm when the device leaves the
 * saved radius around a stored point. Outside the radius it either triggers once and stops the
 * service, or in repeat mode starts a 10-second countdown that triggers later; each update also
 * refreshes the notification.
 */
package de.fennenex;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.widget.Toast;

import net.grandcentrix.tray.AppPreferences;

class ServiceLocationListener implements LocationListener{
	final GPSMapService service;
	ServiceLocationListener(GPSMapService service){
		this.service = service;
	}

	@Override
	public void onLocationChanged(Location loc) {
		service.radiusLocation = service
				.loadRadiusLocation();

		float curDist = loc
				.distanceTo(service.radiusLocation);

		final AppPreferences appPrefs =
				new AppPreferences(service.getBaseContext());

		// The radius is read again on every update from "point_radius_key", 100 when unset, and
		// stored in a static field of the service.
		GPSMapService.radius =
				appPrefs
						.getLong
								("point_radius_key",
										100L);

		// Example: with the default 100, a fix 120 metres from the point is outside, as distanceTo
		// returns metres.
		if (curDist > GPSMapService.radius) {
			boolean radiusAlarmOn =
					appPrefs.getBoolean("togglebtn_radius",false);
			boolean repeat = appPrefs
					.getBoolean("togglebtn_repeat",
							false);

			//Einmaliger Alarm
			if (radiusAlarmOn & !repeat){
				WakeLockManager.acquireWakeLock(service
						.getBaseContext());
				Toast.makeText
						(service.
										getApplicationContext(),
								R.string.map_exiting_end,
								Toast.LENGTH_LONG).show();
				service.alarmRunning = true;
				service.triggerAlarm();
				service.stopSelf();
			}

			//repeatedly Alarm
			if (appPrefs.getBoolean
					("togglebtn_radius",
							false) & service.alarmRunning ==
					false & repeat){
				Toast.makeText
						(service.
										getApplicationContext(),
								R.string.map_exiting_repeat,
								Toast.LENGTH_LONG).show();
				ExitCountDownTimer timer = new
						ExitCountDownTimer
						(this, 10000,
								1000);
				timer.start();
			}
		}

		//Aktualisierung der Notification
		service.refreshNotification();
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onProviderDisabled(String provider) {

	}
}
