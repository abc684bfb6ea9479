/*
 * Passes the device of each LE scan result to DevicesActivity.deviceFound, which keeps only
 * addresses not already listed.
 */
package de.fennenex.itracing2.devices;

import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;

/**
 * Hands every device the scan finds to DevicesActivity.
 */
class DeviceScanCallback extends ScanCallback {

	final DevicesActivity activity;

	DeviceScanCallback( DevicesActivity activity )
	{
		this.activity = activity;
	}

	@Override
	public void onScanResult( int callbackType, ScanResult result )
	{
		activity.deviceFound( result.getDevice() );
	}
}
