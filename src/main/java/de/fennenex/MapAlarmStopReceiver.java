package de.fennenex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Empfaengt eine Nachricht, wenn der laufende Alarm deaktiviert wurden soll
 */
class MapAlarmStopReceiver extends BroadcastReceiver {
	/**
	 * Erhaelt eine Mitteilung vom Intent um den aktuellen Status des Alarms zu aktiv oder
	 * inaktiv zu machen.
	 */
	final GPSMapService service;

	MapAlarmStopReceiver(GPSMapService service) {
		this.service = service;

	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(GPSMapService.class.getSimpleName(),
				"on Receive de.FenneNex.MAP_ALARM_STOP");
		service.alarmRunning = intent.getBooleanExtra("alarm_active",
				false);
	}
}
