package de.fennenex.nearbyPOI;

import org.json.JSONArray;

/**
 * Result may be null even when success is true, so check both.
 */
public interface PoiResultCallback {
    void onResultsReceived(JSONArray result, boolean success);
}
