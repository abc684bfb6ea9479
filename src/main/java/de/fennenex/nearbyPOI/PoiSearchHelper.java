/*
 * Static entry points that check their input and start background threads for nearby searches and
 * place-detail lookups, plus accessors for the service key and base URL.
 */
package de.fennenex.nearbyPOI;

import android.content.Context;
import android.location.Location;

// =================================================================
// class PoiSearchHelper
// =================================================================
public class PoiSearchHelper {
	
	// Object Log Tag
	static final String tag = "d";

	// Service API key
	static String getApiKey() {
		return "YOUR_API_KEY";
	}

	// Service base URL: the system property fennenex.places_url, else Google's
	static String getBaseUrl() {
		return System.getProperty("fennenex.places_url", "https://maps.googleapis.com");
	}

	// Public search methods
	// -----------------------------------------------------------------
	
	public static void searchNearby(Context context, Location location, String searchTerm,
    		PoiResultCallback callback) {
    	// With no callback there is nowhere to report a result, so the call returns without doing
    	// anything.
    	if (callback == null) {
    		return;
    	}
    	// A null term, a whitespace-only term such as "  ", or a null location is rejected at once
    	// on the caller's thread with onResultsReceived(null, false), and no thread is started.
    	if (searchTerm == null || (searchTerm.trim().isEmpty()) || location == null) {
    		callback.onResultsReceived(null, false);
    		return;
        }
        // Each valid search starts its own new thread; nothing here limits how many run at once.
        Thread thread = new Thread(new NearbySearchTask(searchTerm, context, location, callback));
        thread.start();
    }

    /**
     * The reference and callback go unchecked to PlaceDetailsTask, which runs on a fresh thread.
     */
    public static void fetchPlaceDetails(String placeReference, PoiResultCallback callback) {
        Thread thread = new Thread(new PlaceDetailsTask(placeReference, callback));
        thread.start();
    }

}
