/*
 * Delays the repeat radius alarm: when the countdown ends it marks the map service's alarm as
 * running and triggers it, while ticks do nothing.
 */
package de.fennenex;

import android.os.CountDownTimer;
import android.util.Log;

class ExitCountDownTimer extends CountDownTimer {
	final ServiceLocationListener listener;

	ExitCountDownTimer(ServiceLocationListener serviceLocationListener, long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
		this.listener = serviceLocationListener;
	}

	@Override
	public void onTick(long millisUntilFinished) {

	}

	@Override
	public void onFinish() {
		Log.d(ExitCountDownTimer.class.getSimpleName(), "exiting");
		// Set before triggering so the location listener, which checks this flag, starts no
		// further timer.
		this.listener.service.alarmRunning = true;
		this.listener.service.triggerAlarm();
	}

}
