/*
 * Drives the sleep timer screen through a bound SleepTimerService: onStart registers for the
 * service's local broadcasts and binds, and onStop undoes both. The static methods at the bottom
 * let the package set the service and the bound flag, and onTimerServiceBound syncs the arc once a
 * service is known. Until bound is true the Start/Stop button does nothing, because timerService
 * is still unset. The arc shows minutes left while a timer runs and the last used time otherwise;
 * that time is kept in the default shared preferences, while the movement reset flag is kept in
 * AppPreferences.
 */
package de.fennenex.sleeptimer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.triggertrap.seekarc.SeekArc;

import de.fennenex.R;

import net.grandcentrix.tray.AppPreferences;

/**
 * Sleep timer screen: the minutes are picked on the arc, Start runs SleepTimerService with them and
 * Stop ends it. The switch lets a shake restart the timer (TimerResetService).
 */
public class SleepTimerActivity extends AppCompatActivity {

    private TextView progressText;
    private SeekArc seekArc;
    private Button startStopButton;
    private SleepTimerService timerService;
    private boolean bound;
    private final SleepTimerServiceConnection connection = new SleepTimerServiceConnection(this);

    /**
     * Follows the service's minute ticks and its end.
     */
    private final BroadcastReceiver timerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter holds only the update and finish actions, so any other action reaching
            // here is the finish.
            if (SleepTimerService.ACTION_TIMER_UPDATE.equals(intent.getAction())) {
                // A missing timeLeft extra shows 0 minutes.
                showRunning(intent.getIntExtra("timeLeft", 0));
            } else {
                showStopped();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sleeptimer);

        progressText = findViewById(R.id.progressText);
        seekArc = findViewById(R.id.seekArc);
        // The arc's range ends at the configured maximum, and its progress is used directly as
        // minutes.
        seekArc.setMax(getResources().getInteger(R.integer.max_timer_value));
        seekArc.setOnSeekArcChangeListener(new SeekArcProgressListener(this));
        startStopButton = findViewById(R.id.startStopButton);
        // Shows the last used time before any service state is known; onTimerServiceBound corrects
        // it once bound.
        showStopped();

        startStopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks that arrive before timerService is set are ignored instead of
                // dereferencing null.
                if (!bound) {
                    return;
                }
                if (timerService.isTimerRunning()) {
                    timerService.stopTimer();
                } else {
                    startTimer();
                }
            }
        });

        Switch movementResetSwitch = findViewById(R.id.movementResetSwitch);
        movementResetSwitch.setChecked(new AppPreferences(this).getBoolean("movementreset", false));
        movementResetSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The switch only stores the flag; a running timer is unaffected until startTimer
                // reads the flag on the next start.
                new AppPreferences(SleepTimerActivity.this).put("movementreset", isChecked);
            }
        });

        findViewById(R.id.settingsButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The settings fragment replaces the container's content and goes on the back
                // stack, so Back returns to the timer.
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.sleeptimer_container, new SettingsFragment())
                        .addToBackStack(null)
                        .commit();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter(SleepTimerService.ACTION_TIMER_UPDATE);
        filter.addAction(SleepTimerService.ACTION_TIMER_FINISH);
        // Receiving only between onStart and onStop means updates sent while the screen is hidden
        // are missed; onTimerServiceBound reads the state straight from the service instead.
        LocalBroadcastManager.getInstance(this).registerReceiver(timerReceiver, filter);
        bindService(new Intent(this, SleepTimerService.class), connection, BIND_AUTO_CREATE);
    }

    @Override
    protected void onStop() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(timerReceiver);
        if (bound) {
            unbindService(connection);
            // Resetting bound makes the button ignore clicks until the service is bound again.
            bound = false;
        }
        super.onStop();
    }

    /**
     * Stores the minutes as the last used time (a shake restarts the timer with them), starts the
     * service so it outlives this screen, then the timer, and with movement reset on the shake
     * watcher.
     */
    private void startTimer() {
        // The progress is taken as minutes: an arc at 25 stores 25 and starts a 25 minute timer.
        int minutes = seekArc.getProgress();
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putInt(getString(R.string.preference_last_used_time_key), minutes).apply();
        startService(new Intent(this, SleepTimerService.class));
        timerService.startTimer(minutes);
        if (new AppPreferences(this).getBoolean("movementreset", false)) {
            startService(new Intent(this, TimerResetService.class));
        }
    }

    private void showRunning(int minutesLeft) {
        seekArc.setProgress(minutesLeft);
        startStopButton.setText(R.string.stop_button);
    }

    private void showStopped() {
        seekArc.setProgress(PreferenceManager.getDefaultSharedPreferences(this)
                .getInt(getString(R.string.preference_last_used_time_key), getResources().getInteger(R.integer.default_time)));
        startStopButton.setText(R.string.start_button);
    }

    /**
     * Package-level static accessors that take the activity, so other classes in the package can
     * reach its private fields.
     */
    static TextView getProgressTextView(SleepTimerActivity activity) {
        return activity.progressText;
    }

    static void setTimerService(SleepTimerActivity activity, SleepTimerService service) {
        activity.timerService = service;
    }

    static void setBound(SleepTimerActivity activity, boolean bound) {
        activity.bound = bound;
    }

    /**
     * A running timer shows its minutes left, else the last used time is offered again.
     */
    static void onTimerServiceBound(SleepTimerActivity activity) {
        if (activity.timerService.isTimerRunning()) {
            activity.showRunning(activity.timerService.getTimeLeft());
        } else {
            activity.showStopped();
        }
    }
}
