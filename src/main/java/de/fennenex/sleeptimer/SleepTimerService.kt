/*
 * Runs the sleep timer as a service whose start, reset and extend paths all end in startTimer,
 * which marks the timer running in AppPreferences, goes foreground and starts a new countdown.
 * stopTimer undoes each of these, cancels any fade and broadcasts ACTION_TIMER_FINISH before
 * stopping the service. Reset, stop and extend can arrive as intent actions through
 * onStartCommand. remainingMinutes is public and only read here, by extendTimer, timeLeft and
 * broadcastTimeLeft. The companion's static accessors let other classes reach the notification
 * helper, the id and the fade task.
 */
package de.fennenex.sleeptimer

import android.app.Service
import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.CountDownTimer
import android.os.IBinder
import android.os.Vibrator
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.preference.PreferenceManager
import android.widget.Toast

import de.fennenex.R

import net.grandcentrix.tray.AppPreferences

/**
 * Foreground service that counts down in whole minutes, opens the alarm screen and fades the music
 * stream out at the end, then stops itself.
 */
class SleepTimerService : Service() {

    /**
     * Set only through setVolumeTask; stop, reset and extend cancel it so a running fade does not
     * keep lowering the volume.
     */
    private var volumeTask: VolumeFadeTask? = null
    var remainingMinutes: Int = 0
    /**
     * The same id is used for startForeground and for cancelNotification in onDestroy, so the
     * foreground notification is the one removed.
     */
    private val notificationId = 15
    private var timerRunning: Boolean = false
    /**
     * Assigned in onCreate; startTimer before onCreate would throw
     * UninitializedPropertyAccessException.
     */
    private lateinit var notificationHelper: SleepTimerNotifications
    private val binder = LocalBinder(this)
    private var countDownTimer: CountDownTimer? = null


    fun stopTimer() {
        // Persisted flag, set true in startTimer and false here and in onDestroy.
        AppPreferences(baseContext).put("is_service_timer_running", false)
        if (volumeTask != null) {
            volumeTask!!.cancel(true)
        }
        timerRunning = false
        countDownTimer?.cancel()
        stopService(Intent(baseContext, TimerResetService::class.java))
        stopForeground(true)

        // Sent before stopSelf so local listeners learn the timer ended.
        val timeFinishedIntent = Intent(ACTION_TIMER_FINISH)
        LocalBroadcastManager.getInstance(this).sendBroadcast(timeFinishedIntent)
        stopSelf()
    }

    /**
     * Builds on remainingMinutes, which onTick rounds. With 4 min 20 s left and an extension of 5,
     * the new timer is 9 minutes, not 9 1/3.
     */
    fun extendTimer() {
        if (volumeTask != null) {
            volumeTask!!.cancel(true)
        }

        val prefs = PreferenceManager.getDefaultSharedPreferences(this)
        val timeExtension = prefs.getInt(getString(R.string.preference_extend_time_key), resources.getInteger(R.integer.preference_extend_time_default))
        var newTimerValue = remainingMinutes + timeExtension

        //limit to maximum allowed value
        val maxTime = resources.getInteger(R.integer.max_timer_value)
        // Only clamps downward; a sum at or below max_timer_value passes unchanged.
        if (newTimerValue > maxTime) newTimerValue = maxTime

        // Cancelling first keeps two countdowns from ticking at once; the same holds in
        // resetTimer.
        countDownTimer?.cancel()
        startTimer(newTimerValue)
    }

    fun startTimer(minutes: Int) {
        AppPreferences(baseContext).put("is_service_timer_running", true)
        timerRunning = true
        val notificationBuilder = notificationHelper.notificationBuilder
        // Called on every start with the same id, so a restart replaces the notification instead
        // of adding one.
        startForeground(notificationId, notificationBuilder.build())

        // One tick per minute: 60 * 1000 = 60000 ms. A minutes value of 0 makes CountDownTimer
        // call onFinish at once, so the alarm and the fade start immediately.
        val timePerInterval = (SECONDS_IN_MINUTE * MILLIS_IN_SECOND).toLong()
        // 30 minutes gives 30 * 60000 = 1800000 ms in 60000 ms steps.
        countDownTimer = SleepTimerCountdown(this, 0, (minutes * timePerInterval).toLong(), timePerInterval).start()
    }

    val isTimerRunning: Boolean
        get() = timerRunning

    val timeLeft: Int
        get() = remainingMinutes

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A null intent or an unknown action does nothing here.
        when (intent?.action) {
            ACTION_RESET_TIMER -> resetTimer()
            ACTION_STOP_TIMER -> stopTimer()
            ACTION_EXTEND_TIMER -> extendTimer()
        }
        return super.onStartCommand(intent, flags, startId)
    }

    fun resetTimer() {
        if (volumeTask != null) {
            volumeTask!!.cancel(true)
        }
        // Restarts from the last used time in default SharedPreferences, falling back to
        // default_time, not from the remaining minutes.
        val newTimerValue = PreferenceManager.getDefaultSharedPreferences(this)
            .getInt(getString(R.string.preference_last_used_time_key), resources.getInteger(R.integer.default_time))

        countDownTimer?.cancel()
        startTimer(newTimerValue)
    }

    override fun onBind(intent: Intent): IBinder {
        return binder
    }

    override fun onCreate() {
        super.onCreate()
        notificationHelper = SleepTimerNotifications(this)
    }

    override fun onDestroy() {
        AppPreferences(baseContext).put("is_service_timer_running", false)
        notificationHelper.cancelNotification(notificationId)
        super.onDestroy()
    }

    companion object {
        const val ACTION_TIMER_UPDATE = "de.fennenex.sleeptimer.ACTION_TIMER_UPDATE"
        const val ACTION_TIMER_FINISH = "de.fennenex.sleeptimer.ACTION_TIMER_FINISH"
        const val ACTION_RESET_TIMER = "de.fennenex.sleeptimer.ACTION_RESET_TIMER"
        const val ACTION_STOP_TIMER = "de.fennenex.sleeptimer.ACTION_STOP_TIMER"
        const val ACTION_EXTEND_TIMER = "de.fennenex.sleeptimer.ACTION_EXTEND_TIMER"

        private const val ONE_MINUTE = 1
        private const val SECONDS_IN_MINUTE = 60
        private const val MILLIS_IN_SECOND = 1000

        /**
         * These accessors let code outside the class read or replace private fields.
         */
        @JvmStatic
        fun getNotificationHelper(service: SleepTimerService) = service.notificationHelper

        @JvmStatic
        fun getNotificationId(service: SleepTimerService) = service.notificationId

        @JvmStatic
        fun getVolumeTask(service: SleepTimerService) = service.volumeTask

        @JvmStatic
        fun setVolumeTask(service: SleepTimerService, task: VolumeFadeTask?) {
            service.volumeTask = task
        }

        @JvmStatic
        fun broadcastTimeLeft(context: SleepTimerService) {
            // Minutes are rounded, so this fires on every tick with less than 1.5 minutes left,
            // possibly more than once.
            if (context.remainingMinutes <= ONE_MINUTE) {
                // The wake lock is held only around the toast and the vibration.
                WakeLockManager.acquireWakeLock(context.baseContext)

                Toast.makeText(context.baseContext, R.string.timer_toast_less_a_minute, Toast.LENGTH_LONG).show()

                val vibrator = context.baseContext.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
                // Standard vibrator timing: no delay, then three 100 ms pulses with 100 ms gaps;
                // -1 below plays it once.
                val pattern = longArrayOf(0, 100, 100, 100, 100, 100)

                val preferences = AppPreferences(context.baseContext)
                // Read from AppPreferences with a default of true, while the other settings here
                // come from default SharedPreferences.
                val warningEnabled = preferences.getBoolean(context.baseContext.getString(R.string.pref_warning_prealarm), true)
                if (warningEnabled) {
                    vibrator.vibrate(pattern, -1)
                }

                WakeLockManager.releaseWakeLock()
            }

            // Sent on every call, also when the warning above fires.
            val broadcastIntent = Intent(ACTION_TIMER_UPDATE)
                    .putExtra("timeLeft", context.remainingMinutes)
            val broadcaster = LocalBroadcastManager.getInstance(context)
            broadcaster.sendBroadcast(broadcastIntent)
        }

        private fun lockScreen(context: SleepTimerService) {
            val devicePolicyManager =
                context.getSystemService(Context.DEVICE_POLICY_SERVICE) as DevicePolicyManager

            val componentName = ComponentName(context, SleepTimerAdminReceiver::class.java)

            // lockNow needs active device admin, so without it the screen is left as is.
            if (!devicePolicyManager.isAdminActive(componentName)) {
                return
            }

            devicePolicyManager.lockNow()
        }
    }

    /**
     * Runs when the fade after the countdown reaches zero volume: the screen lock, when set, then
     * stopTimer.
     */
    fun fadeFinished() {
        val prefs = PreferenceManager.getDefaultSharedPreferences(this)
        // Defaults to false, so the screen is locked only when the setting was turned on.
        if (prefs.getBoolean(getString(R.string.preference_turn_off_screen_key), false)) {
            lockScreen(this)
        }
        stopTimer()
    }
}
