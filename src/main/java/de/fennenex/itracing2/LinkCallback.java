/*
 * Turns a GATT link of BluetoothLEService going down into a broadcast to LinkBackground that
 * carries the tag's address and name.
 */
package de.fennenex.itracing2;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;

import de.fennenex.itracing2.receivers.LinkBackground;

/**
 * Sends a dropped link of BluetoothLEService to LinkBackground, with the tag's address and name.
 */
class LinkCallback extends BluetoothGattCallback {

	final BluetoothLEService service;

	LinkCallback( BluetoothLEService service )
	{
		this.service = service;
	}

	@Override
	public void onConnectionStateChange( BluetoothGatt gatt, int status, int newState )
	{
		// Only the drop is reported, and status is not checked; other states are ignored.
		// getName() may be null, and then the name extra is null.
		if ( newState == BluetoothProfile.STATE_DISCONNECTED )
		{
			Intent intent = new Intent( service, LinkBackground.class );
			intent.putExtra( "address", gatt.getDevice().getAddress() );
			intent.putExtra( "name", gatt.getDevice().getName() );
			service.sendBroadcast( intent );
		}
	}
}
