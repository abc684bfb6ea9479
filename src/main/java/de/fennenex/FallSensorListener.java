/*
 * Turns accelerometer samples into a fall signal. Each sample's magnitude minus 30 is compared
 * with a threshold taken from the fall_sensitivity preference, and entries into the below state
 * are counted over a sliding window that selects a state. The service sets sensorManager,
 * accelerometer and alarmCallback after construction.
 */
package de.fennenex;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.LinkedList;
import java.util.Queue;

import net.grandcentrix.tray.AppPreferences;

/**
 * Counts rising edges of belowFlag over the last 50 accelerometer samples. Calls alarmCallback
 * when the state switches to 0.
 */
public class FallSensorListener implements SensorEventListener {


    Context context;
    Sensor accelerometer;
    SensorManager sensorManager;
    ActionCallback alarmCallback;
    static double sensitivity;
    static double threshold = 2;
    // number of samples over which spikes are counted
    static private final int sequenceLength = 10 * 5;
    boolean initialized = false;
    // whether the acceleration was below the threshold in the last sample
    int lastBelowFlag = 0;
    int recentSpikeCount;
    /**
     * Starts at 1, so a first sample in state 0 would count as a change, but initialized blocks
     * that first call.
     */
    int lastState = 1;
    // spike flags of the last samples
    Queue recentSamples = new LinkedList<>();

    public FallSensorListener(Context context) {
        this.context = context;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        //ignoriert
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() != Sensor.TYPE_ACCELEROMETER) {
            return;
        }

        // Read on every sample. Example: the default 200 gives a threshold of 20.0, because
        // sensitivity is a double and the division is not truncated.
        sensitivity = new AppPreferences(context).getInt("fall_sensitivity", 200);
        threshold = sensitivity/10;


        double xSquared = (double) event.values[0] * event.values[0];
        double ySquared = (double) event.values[1] * event.values[1];
        double zSquared = (double) event.values[2] * event.values[2];
        double totalAcceleration = Math.sqrt(xSquared + ySquared + zSquared);

        // Evaluates to 30.0.
        double gravitationAcceleration = (1 / 2f) * 60;
        int belowFlag;
        // With a threshold of 20, the flag is 1 whenever the magnitude is under 50.
        if ((totalAcceleration - gravitationAcceleration) < threshold) {
            belowFlag = 1;
        } else {
            belowFlag = 0;
        }

        int recentSpike = 0;
        if (belowFlag == 1 && this.lastBelowFlag == 0) {
            recentSpike = 1;
        }
        this.lastBelowFlag = belowFlag;

        // Once the window holds 50 flags, the oldest one is taken off the running count before the
        // new one is added, so recentSpikeCount always equals the sum of the queue.
        if (recentSamples.size() == sequenceLength) {
            recentSpikeCount -= (Integer) recentSamples.poll();
        }
        recentSamples.add(recentSpike);
        recentSpikeCount += recentSpike;

        // No spikes gives state 1 if the y reading is under 5 in magnitude, otherwise state 2. One
        // to five spikes give state 0, and more than five give state 3.
        int currentState = 2;
        if (recentSpikeCount == 0) {
            if (Math.abs(event.values[1]) < 5) {
                currentState = 1;
            }
        } else {
            currentState = 0;
            if (recentSpikeCount > 5) {
                currentState = 3;
            }
        }

        // The first sample never raises the alarm, because it only sets initialized.
        if (currentState != lastState && currentState == 0 && initialized) {
            alarmCallback.execute();
        } else {
            initialized = true;
        }

        lastState = currentState;
    }
}
