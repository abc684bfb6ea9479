/*
 * Supplies the notification manager by asking the given SleepTimerNotifications for it on each
 * call.
 */
package de.fennenex.sleeptimer

import android.app.NotificationManager
import android.content.Context

internal class NotificationManagerProvider(private val helper: SleepTimerNotifications) : () -> NotificationManager {
    override fun invoke(): NotificationManager {
        return helper.getSystemService(Context.NOTIFICATION_SERVICE) as
                NotificationManager
    }
}
