package de.fennenex.itracing2;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.preference.PreferenceManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import de.fennenex.itracing2.receivers.LinkBackground;

/**
 * Keeps a GATT link to every stored tag (DevicesActivity.DEVICES). Each start syncs the links with
 * the stored tags; a link that drops is reported to LinkBackground.
 */
public class BluetoothLEService extends Service {

	final Map< String, BluetoothGatt > links = new HashMap< String, BluetoothGatt >();

	@Override
	public int onStartCommand( Intent intent, int flags, int startId )
	{
		// the exit menu disables LinkBackground: watching the tags again turns it back on
		getPackageManager().setComponentEnabledSetting( new ComponentName( this, LinkBackground.class ),
				PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP );

		Set< String > devices = PreferenceManager.getDefaultSharedPreferences( this )
				.getStringSet( "DEVICES", new HashSet< String >() );

		for ( String address : new HashSet< String >( links.keySet() ) )
		{
			if ( !devices.contains( address ) )
			{
				links.remove( address ).close();
			}
		}

		BluetoothAdapter adapter = ( ( BluetoothManager ) getSystemService( BLUETOOTH_SERVICE ) ).getAdapter();

		for ( String address : devices )
		{
			if ( !links.containsKey( address ) )
			{
				links.put( address, adapter.getRemoteDevice( address )
						.connectGatt( this, true, new LinkCallback( this ) ) );
			}
		}

		return START_STICKY;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		for ( BluetoothGatt gatt : links.values() )
		{
			gatt.close();
		}
		links.clear();
	}

	@Override
	public IBinder onBind( Intent intent )
	{
		return null;
	}
}
