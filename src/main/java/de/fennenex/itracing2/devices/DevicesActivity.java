/*
 * Lets the user choose which Bluetooth LE tags to watch. Stored addresses load into the added
 * list, and a scan runs while the screen is resumed and feeds new devices into the found list.
 * Tapping a found tag moves it to the added list, and tapping an added tag drops it. Each change
 * is written to the preferences and starts or stops BluetoothLEService.
 */
package de.fennenex.itracing2.devices;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashSet;

import de.fennenex.R;
import de.fennenex.itracing2.BluetoothLEService;

/**
 * Scans for Bluetooth LE tags. A tap on a found tag adds it, a tap on an added tag removes it. The
 * added tags are stored in the default preferences as "DEVICES" (addresses) and "NRDEVICES" (count).
 */
public class DevicesActivity extends AppCompatActivity {

	/**
	 * Addresses and labels are parallel lists: index i in one belongs to index i in the other, and
	 * the list row position is that index. Every add or remove must touch both lists of a pair.
	 */
	final ArrayList< String > addedAddresses = new ArrayList< String >();
	final ArrayList< String > addedLabels = new ArrayList< String >();
	final ArrayList< String > foundAddresses = new ArrayList< String >();
	final ArrayList< String > foundLabels = new ArrayList< String >();
	ArrayAdapter< String > addedAdapter;
	ArrayAdapter< String > foundAdapter;
	BluetoothAdapter bluetoothAdapter;
	BluetoothLeScanner scanner;
	/**
	 * A single instance for the whole activity, because stopScan must get the same callback that
	 * startScan was given.
	 */
	final DeviceScanCallback scanCallback = new DeviceScanCallback( this );

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.devices );
		setTitle( R.string.devices_title );

		bluetoothAdapter = ( ( BluetoothManager ) getSystemService( BLUETOOTH_SERVICE ) ).getAdapter();

		// The stored set is a HashSet, so after a reload the rows may come in a different order
		// than they were added.
		for ( String address : PreferenceManager.getDefaultSharedPreferences( this )
				.getStringSet( "DEVICES", new HashSet< String >() ) )
		{
			addedAddresses.add( address );
			addedLabels.add( label( bluetoothAdapter.getRemoteDevice( address ) ) );
		}

		addedAdapter = new ArrayAdapter< String >( this, android.R.layout.simple_list_item_1, addedLabels );
		foundAdapter = new ArrayAdapter< String >( this, android.R.layout.simple_list_item_1, foundLabels );

		ListView list = ( ListView ) findViewById( R.id.devices_added_list );
		list.setAdapter( addedAdapter );
		list.setOnItemClickListener( new AddedDeviceClickListener( this ) );

		list = ( ListView ) findViewById( R.id.devices_found_list );
		list.setAdapter( foundAdapter );
		list.setOnItemClickListener( new FoundDeviceClickListener( this ) );

		if ( !bluetoothAdapter.isEnabled() )
		{
			// If Bluetooth is off, the user is asked to turn it on. The scan in onResume only
			// starts while the adapter is enabled.
			startActivityForResult( new Intent( BluetoothAdapter.ACTION_REQUEST_ENABLE ), 1 );
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		if ( bluetoothAdapter.isEnabled() )
		{
			scanner = bluetoothAdapter.getBluetoothLeScanner();
			scanner.startScan( scanCallback );
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		if ( scanner != null )
		{
			scanner.stopScan( scanCallback );
			scanner = null;
		}
	}

	static String label( BluetoothDevice device )
	{
		// Name, two spaces, then address; a device without a name shows only its address.
		return device.getName() == null ? device.getAddress() : device.getName() + "  " + device.getAddress();
	}

	void deviceFound( BluetoothDevice device )
	{
		// Skips devices already added or already found, so each address appears only once and in
		// at most one list.
		if ( !addedAddresses.contains( device.getAddress() ) && !foundAddresses.contains( device.getAddress() ) )
		{
			foundAddresses.add( device.getAddress() );
			foundLabels.add( label( device ) );
			foundAdapter.notifyDataSetChanged();
		}
	}

	void addDevice( int position )
	{
		addedAddresses.add( foundAddresses.remove( position ) );
		addedLabels.add( foundLabels.remove( position ) );
		saveDevices();
	}

	void removeDevice( int position )
	{
		// The removed tag is not put back in the found list. It shows up there again only when a
		// later scan result reports it.
		addedAddresses.remove( position );
		addedLabels.remove( position );
		saveDevices();
	}

	void saveDevices()
	{
		// NRDEVICES is the list size, which equals the set size because deviceFound keeps
		// addresses unique.
		PreferenceManager.getDefaultSharedPreferences( this ).edit()
				.putStringSet( "DEVICES", new HashSet< String >( addedAddresses ) )
				.putInt( "NRDEVICES", addedAddresses.size() )
				.commit();

		addedAdapter.notifyDataSetChanged();
		foundAdapter.notifyDataSetChanged();

		Intent serviceIntent = new Intent( this, BluetoothLEService.class );
		// Starting the service again makes it resync its links with the new set. With no tags
		// left, it is stopped instead.
		if ( addedAddresses.size() > 0 )
		{
			startService( serviceIntent );
		} else
		{
			stopService( serviceIntent );
		}
	}
}
