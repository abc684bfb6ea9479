package de.fennenex.nearbyPOI;

import com.google.android.gms.location.LocationServices;

/**
 * Stops location updates and disconnects the client when the screen pauses. Without location
 * permission there is no client.
 */
final class PauseCleanupTask implements Runnable {

    final NearbyPOISearchResultsActivity activity;

    PauseCleanupTask(NearbyPOISearchResultsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.googleApiClient != null && activity.googleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(activity.googleApiClient, activity);
            activity.googleApiClient.disconnect();
        }
    }
}
