package de.fennenex.sleeptimer;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class TimerResetService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
