package de.fennenex.nearbyPOI;

import org.json.JSONArray;

/**
 * Called once a search ends; result is null when success is false.
 */
public interface PoiResultCallback {
    void onResultsReceived(JSONArray result, boolean success);
}
