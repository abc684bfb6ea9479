package de.fennenex.nearbyPOI;

/**
 * Connects the location client; onConnected then starts the search.
 */
final class ConnectClientTask implements Runnable {

    final NearbyPOISearchResultsActivity activity;

    ConnectClientTask(NearbyPOISearchResultsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.googleApiClient.connect();
    }
}
