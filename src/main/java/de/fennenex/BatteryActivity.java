/*
 * Shows the battery alarm screen: a seek bar sets and displays the alarm percentage, and an
 * action-bar switch's stored state decides whether BatteryService is started. Two receivers tied
 * to this activity listen for the custom low, ok and stop actions and for the system
 * battery-changed broadcast. alarm() is the shared entry that marks the alarm and opens
 * BatteryAlarmActivity. Settings come from the tray AppPreferences store: the level is read in
 * onCreate and the switch in onCreateOptionsMenu. onResume invalidates the menu, so the switch
 * state is read again each time the screen returns.
 */
package de.fennenex;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import net.grandcentrix.tray.AppPreferences;

public class BatteryActivity extends AppCompatActivity {

	Switch alarmSwitch;//Alarm Schalter
	TextView levelText;//Alarm Level anzeige z.B. '50%'
	/**
	 * Loaded from "battery_alarm_level" in onCreate, falling back to 1 when nothing is stored.
	 */
	int alarmLevel;//Alarmlevel
	int batteryLevel;
	boolean toggleOn;//alarm Schalter gesetzt ?
	boolean premium;//Premium feature aktiv ?
	boolean alarmTriggered;//Alarm Ausgelöst ?
	int batteryThreshold;

	private SeekBar levelSeekBar;
	/**
	 * Both receivers are handed this activity; they are registered in onCreate and onResume and
	 * unregistered in onDestroy.
	 */
	private BroadcastReceiver alarmStopReceiver = new BatteryAlarmReceiver(this);
	private BroadcastReceiver batteryReceiver = new BatteryLevelReceiver(this);

	/*Alarm auslösen: Wakelock setzen und Alarm Aktivität starten
	 */
	void alarm() {
		alarmTriggered = true;
		// The wake lock is taken before the alarm screen is started, so the device stays awake
		// while it comes up.
		WakeLockManager.acquireWakeLock(getBaseContext());
		Intent intent = new Intent(getBaseContext(), BatteryAlarmActivity.class);
		// NEW_TASK is needed because the start goes through the base context rather than an
		// activity context; SINGLE_TOP reuses an alarm screen already on top instead of stacking a
		// second one.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		getBaseContext().startActivity(intent);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Slide-right animation on leaving, the reverse of the slide-left pair set in onCreate.
		overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
	}

	/*Erzeugen
	 *Icon und Titel im Actionbar
	 * Receiver registrieren
	 *SeekBar auf aktuellen alarmlevel aktualisieren
    */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_akku);
		overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		toolbar.setLogo(R.drawable.icon_b);
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setTitle(R.string.menu_Battery);

		//Fontawesome Font für verschiedene Zwecke
		final Typeface font = Typeface.createFromAsset(getAssets(), "fontawesome-webfont.ttf");
		TextView myicon = (TextView) findViewById(R.id.textView13);
		myicon.setTypeface(font);

		//Abbrechen Button Icon
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		AppPreferences settings = new AppPreferences(getBaseContext());

		premium = settings.getBoolean("premium",false);

        alarmLevel = settings.getInt("battery_alarm_level", 1);

		IntentFilter intentFilter_Alarm_Stop = new IntentFilter();
		intentFilter_Alarm_Stop.addAction("de.FenneNex.BATTERY_ALARM_STOP");
		// Listens for the same custom stop action that BatteryService registers for.
		this.registerReceiver(alarmStopReceiver, intentFilter_Alarm_Stop);

		IntentFilter batteryFilter = new IntentFilter();
		batteryFilter.addAction("de.FenneNex.BATTERY_LOW");
		batteryFilter.addAction("de.FenneNex.BATTERY_OK");
		// ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current
		// battery state at once as well as later changes; BATTERY_LOW is the action
		// BatteryService.onStartCommand sends.
		batteryFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
		this.registerReceiver(batteryReceiver, batteryFilter);

		((TextView) findViewById(R.id.textView3)).setText(R.string.battery_wait);
		levelText = (TextView) findViewById(R.id.textView4);

		levelSeekBar = (SeekBar) findViewById(R.id.seekBar1);

		// The bar and the label come from the same stored level: a stored 50 sets progress 50 and
		// shows "50%"; with nothing stored both show 1.
		levelSeekBar.setProgress(settings.getInt("battery_alarm_level", 1));
		levelText.setText(new StringBuilder("").append(String.valueOf(settings.getInt("battery_alarm_level", 1))).append("%").toString());

        // Attached after the initial setProgress, so filling the bar from the stored value does
        // not reach this listener.
        levelSeekBar.setOnSeekBarChangeListener(new BatteryLevelSeekBarListener(this));
	}

	/*Bestimme Aussehen Alarm Toggle Button
   */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_battery_tb_ab, menu);

		final MenuItem alarmItem = menu.findItem(R.id.tb_battery_alarm);
		View actionView = alarmItem.getActionView();
		// The switch lives inside the menu item's action view, so alarmSwitch stays unset until
		// the menu has been inflated here.
		alarmSwitch = (Switch) actionView.findViewById(R.id.onoffbutton_1);

		toggleOn = new AppPreferences(getBaseContext()).getBoolean("togglebtn_akku", false);
		// Set before the listener is attached below, so restoring the stored state does not fire
		// it.
		alarmSwitch.setChecked(toggleOn);

		// Runs on every menu build, including the rebuilds from onResume; starting a service that
		// is already running only delivers another onStartCommand, and without a "level" extra
		// that start sends no broadcast.
		if (toggleOn) {
			Intent starter = new Intent(getBaseContext(), BatteryService.class);
			getBaseContext().startService(starter);
		}

        //Funktion bei Schalterklick
		alarmSwitch.setOnCheckedChangeListener(new BatteryToggleListener(this));

		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases both receivers tied to this activity before it goes away.
		unregisterReceiver(alarmStopReceiver);
		unregisterReceiver(batteryReceiver);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		final int id = item.getItemId();
		// The home arrow enabled in onCreate acts like the back key, including the slide-right
		// transition.
		if (id == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Makes onCreateOptionsMenu run again, so the switch is refreshed from the stored state
		// after returning to the screen.
		invalidateOptionsMenu();
		supportInvalidateOptionsMenu();
		IntentFilter intentFilter_Alarm_Stop = new IntentFilter();
		intentFilter_Alarm_Stop.addAction("de.FenneNex.BATTERY_ALARM_STOP");
		this.registerReceiver(alarmStopReceiver, intentFilter_Alarm_Stop);

		IntentFilter batteryFilter = new IntentFilter();
		batteryFilter.addAction("de.FenneNex.BATTERY_LOW");
		batteryFilter.addAction("de.FenneNex.BATTERY_OK");
		batteryFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
		this.registerReceiver(batteryReceiver, batteryFilter);

	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {

		super.onSaveInstanceState(savedInstanceState);
	}

}
