package de.fennenex.voiceactivation;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class SpeechActivationService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
