/*
 * Passes location events on to a Reactivate instance. Each new fix is saved as a float latitude
 * and longitude pair and then triggers refresh, and disabling a provider records the current
 * timestamp.
 */
package de.fennenex;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

class ReactivateLocationListener implements LocationListener {

	final Reactivate reactivate;
	
	ReactivateLocationListener(final Reactivate reactivate) {
		this.reactivate = reactivate;
	}
	
	@Override
	public void onLocationChanged(final Location location) {
		try {
			// Any exception from savePoint is swallowed, so refresh below still runs for every
			// fix.
			this.reactivate.savePoint((float)location.getLatitude(), (float)location.getLongitude());
		} catch(Exception e) {
			
		}
		this.reactivate.refresh();
	}

	@Override
	public void onProviderDisabled(final String provider) {
		this.reactivate.providerDisabledAt = this.reactivate.currentTimestamp();
	}

	@Override
	public void onProviderEnabled(final String provider) {
		// ignore
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		// ignore
	}

}
