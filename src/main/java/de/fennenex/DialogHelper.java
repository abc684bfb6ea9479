/*
 * Counts launches and records the first-launch time in the private "rate_dialog"
 * SharedPreferences, and shows a rate prompt once either limit in config is reached, unless the
 * user opted out. init must run before showDialogIfNeeded, which reads config's fields. If
 * onLaunch has never run, install_date reads 0, the day count is huge and the prompt shows.
 */
package de.fennenex;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;

/**
 * The rate-the-app prompt. config (a RateDialogConfig) gives the days since the first launch
 * (daysUntilPrompt) and the number of launches (launchesUntilPrompt) after which the prompt shows,
 * and the store URL (storeUrl).
 */
public class DialogHelper {

	static RateDialogConfig config;

	static void init(RateDialogConfig holder) {
		config = holder;
	}

	static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("rate_dialog", Context.MODE_PRIVATE);
	}

	static void onLaunch(Context context) {
		SharedPreferences prefs = prefs(context);
		SharedPreferences.Editor editor = prefs.edit();
		// The install time is written only once, on the first launch.
		if (prefs.getLong("install_date", 0) == 0) {
			editor.putLong("install_date", System.currentTimeMillis());
		}
		editor.putInt("launch_times", prefs.getInt("launch_times", 0) + 1);
		editor.commit();
	}

	static void showDialogIfNeeded(Context context, int themeResId) {
		SharedPreferences prefs = prefs(context);
		// Whole days, truncated: 36 hours since install gives 1.
		long days = (System.currentTimeMillis() - prefs.getLong("install_date", 0)) / (24L * 60 * 60 * 1000);
		// Either limit is enough: with 3 days and 7 launches, the seventh launch on day 1 already
		// shows the prompt.
		if (prefs.getBoolean("opt_out", false)
				|| (days < config.daysUntilPrompt && prefs.getInt("launch_times", 0) < config.launchesUntilPrompt)) {
			return;
		}
		new AlertDialog.Builder(context, themeResId)
				.setTitle(R.string.rate_title)
				.setMessage(R.string.rate_message)
				.setPositiveButton(R.string.rate_ok, new RateDialogClickListener(context))
				.setNegativeButton(R.string.rate_later, null)
				.show();
	}

	static void onRateClicked() {
	}

	static void setOptOut(Context context, boolean optOut) {
		// Written with commit(), so the flag is on disk when this returns.
		prefs(context).edit().putBoolean("opt_out", optOut).commit();
	}
}
