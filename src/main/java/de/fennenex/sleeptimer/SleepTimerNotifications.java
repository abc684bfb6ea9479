/*
 * Builds and posts the sleep timer's ongoing notification. The constructor prepares the shared
 * pieces first: extend and stop actions that send ACTION_EXTEND_TIMER or ACTION_STOP_TIMER to
 * SleepTimerService, a content intent that opens SleepTimerActivity, and a low-importance channel.
 * The notification manager and builder are created lazily on first use and then reused. Each
 * showNotification call therefore only changes the content text on the same builder before posting
 * it under the caller's identifier. The static getters give NotificationBuilderProvider access to
 * the private fields.
 */
package de.fennenex.sleeptimer;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.NotificationCompat;

import de.fennenex.R;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

public final class SleepTimerNotifications extends ContextWrapper {
    /**
     * Kotlin property metadata for the two delegated properties, filled once in the static block.
     */
    static final KProperty[] properties;
    private final Lazy notificationManager$delegate = LazyKt.lazy(new NotificationManagerProvider(this));
    private final NotificationCompat.Action extendAction;
    private final NotificationCompat.Action stopAction;
    private final PendingIntent contentIntent;
    /**
     * The builder provider reads extendAction, stopAction and contentIntent, so the builder must
     * not be accessed until the constructor has set them.
     */
    private final Lazy notificationBuilder$delegate = LazyKt.lazy(new NotificationBuilderProvider(this));

    private final NotificationManager getNotificationManager() {
        Lazy delegate = this.notificationManager$delegate;
        return (NotificationManager) delegate.getValue();
    }

    private final int getSmallIcon() {
        return R.drawable.icon_t;
    }

    public final NotificationCompat.Builder getNotificationBuilder() {
        Lazy delegate = this.notificationBuilder$delegate;
        return (NotificationCompat.Builder) delegate.getValue();
    }

    public final void cancelNotification(int identifier) {
        getNotificationManager().cancel(identifier);
    }

    public final void showNotification(int identifier, String contentText) {
        // The builder is shared, so text set here carries into later builds until it is
        // overwritten.
        getNotificationBuilder().setContentText(contentText);
        getNotificationManager().notify(identifier, getNotificationBuilder().build());
    }

    static {
        KProperty[] delegatedProperties = new KProperty[]{Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(SleepTimerNotifications.class), "notificationManager", "getNotificationManager()Landroid/app/NotificationManager;")), Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(SleepTimerNotifications.class), "notificationBuilder", "getNotificationBuilder()Landroid/support/v4/app/NotificationCompat$Builder;"))};
        properties = delegatedProperties;
    }

    public static final NotificationCompat.Action getExtendAction(SleepTimerNotifications notifications) {
        return notifications.extendAction;
    }

    public static final NotificationCompat.Action getStopAction(SleepTimerNotifications notifications) {
        return notifications.stopAction;
    }

    public static final PendingIntent getContentIntent(SleepTimerNotifications notifications) {
        return notifications.contentIntent;
    }

    public static final int getSmallIconFor(SleepTimerNotifications notifications) {
        return notifications.getSmallIcon();
    }

    public SleepTimerNotifications(Context context) {
        super(context);
        Intent extendIntent = new Intent(this, SleepTimerService.class);
        extendIntent.setAction(SleepTimerService.ACTION_EXTEND_TIMER);
        // Each action has its own action string and request code, so the extend and stop
        // PendingIntents stay separate. FLAG_UPDATE_CURRENT reuses a matching existing
        // PendingIntent.
        this.extendAction = (new NotificationCompat.Action.Builder(android.R.drawable.ic_menu_add, this.getString(R.string.extend_button), PendingIntent.getService(this, 1, extendIntent, PendingIntent.FLAG_UPDATE_CURRENT))).build();
        Intent stopIntent = new Intent(this, SleepTimerService.class);
        stopIntent.setAction(SleepTimerService.ACTION_STOP_TIMER);
        this.stopAction = (new NotificationCompat.Action.Builder(android.R.drawable.ic_menu_delete, this.getString(R.string.stop_button), PendingIntent.getService(this, 2, stopIntent, PendingIntent.FLAG_UPDATE_CURRENT))).build();
        Intent activityIntent = new Intent(this, SleepTimerActivity.class);
        // Tapping the notification opens SleepTimerActivity.
        this.contentIntent = PendingIntent.getActivity(this, 0, activityIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        int notificationImportance = NotificationManager.IMPORTANCE_LOW;
        // The channel id is the same notification_channel_id string the builder uses, so posted
        // notifications land on this low-importance channel.
        NotificationChannel channel = new NotificationChannel(this.getString(R.string.notification_channel_id), this.getString(R.string.notification_channel_name), notificationImportance);
        channel.setLightColor(Color.GREEN);
        // This is the first access of the lazy manager. Field initializers run after
        // super(context), so the base context is already attached when the manager is looked up.
        this.getNotificationManager().createNotificationChannel(channel);
    }
}
