/*
 * Initializer passed to LazyKt.lazy in SleepTimerNotifications. On first access it creates an
 * ongoing, alert-once builder on the app's notification channel, with the owner's icon, title,
 * content intent, and extend and stop actions. The content text is left unset so that
 * showNotification can fill it in.
 */
package de.fennenex.sleeptimer;

import android.support.v4.app.NotificationCompat;

import de.fennenex.R;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class NotificationBuilderProvider extends Lambda implements Function0 {
    final SleepTimerNotifications owner;

    @Override
    public Object invoke() {
        return (new NotificationCompat.Builder(owner, owner.getString(R.string.notification_channel_id))).setSmallIcon(SleepTimerNotifications.getSmallIconFor(owner)).setContentTitle(owner.getString(R.string.notification_title)).setOngoing(true).setOnlyAlertOnce(true).setContentIntent(SleepTimerNotifications.getContentIntent(owner)).addAction(SleepTimerNotifications.getExtendAction(owner)).addAction(SleepTimerNotifications.getStopAction(owner));
    }

    NotificationBuilderProvider(SleepTimerNotifications owner) {
        super(0);
        this.owner = owner;
    }
}
