/*
 * Builds and posts a high-importance notification from the "address" and "name" extras of a
 * received broadcast. On Android O and later it first registers the "default" channel that the
 * builder posts to. The notification id comes from the address, so a second drop of the same tag
 * replaces its earlier notification instead of adding another.
 */
package de.fennenex.itracing2.receivers;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import de.fennenex.R;

/**
 * Turns a dropped link reported by BluetoothLEService into a notification that the tag is out of
 * reach, one per tag.
 */
public class LinkBackground extends BroadcastReceiver {

	@Override
	public void onReceive( Context context, Intent intent )
	{
		// Required: its hashCode is the notification id, so a broadcast without this extra fails
		// at notify.
		String address = intent.getStringExtra( "address" );
		// May be absent; the text then shows the address instead.
		String name = intent.getStringExtra( "name" );

		NotificationManager notificationManager = ( NotificationManager ) context
				.getSystemService( Context.NOTIFICATION_SERVICE );

		// Channels exist only from O on, and the builder's "default" id must name a registered
		// channel there.
		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O )
		{
			notificationManager.createNotificationChannel( new NotificationChannel( "default",
					context.getString( R.string.app_name ), NotificationManager.IMPORTANCE_HIGH ) );
		}

		// setAutoCancel makes a tap on the notification remove it.
		NotificationCompat.Builder builder = new NotificationCompat.Builder( context, "default" )
				.setSmallIcon( R.drawable.icon )
				.setContentTitle( context.getString( R.string.tag_out_of_reach_title ) )
				.setContentText( context.getString( R.string.tag_out_of_reach, name != null ? name : address ) )
				.setAutoCancel( true );

		notificationManager.notify( address.hashCode(), builder.build() );
	}
}
