/*
 * Runs one nearby-place search: it builds a GET URL from PoiSearchHelper's base URL and key, the
 * query, the device location and the app's language, reads the reply and passes its "results"
 * array to the callback. Each failure, from URL building to JSON parsing, reports
 * onResultsReceived(null, false) and returns. Only a complete parse reaches the success call, and
 * the callback runs on whatever thread executes run.
 */
package de.fennenex.nearbyPOI;

import android.content.Context;
import android.location.Location;

import de.fennenex.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

final class NearbySearchTask implements Runnable {

    final PoiResultCallback callback;
    final String query;
    final Context context;
    final Location location;

    NearbySearchTask(final String query, final Context context, final Location location, final PoiResultCallback callback) {
        this.query = query;
        this.context = context;
        this.location = location;
        this.callback = callback;
    }

    @Override
    public void run() {
        JSONArray result = null;
        try {
            // The keyword is URL-encoded as UTF-8, so "Pharmacy North" becomes "Pharmacy+North";
            // the location is sent as "lat,lng" via Double.toString, e.g. "52.52,13.405".
            URL url = new URL(
                    PoiSearchHelper.getBaseUrl() + "/maps/api/place/nearbysearch/json?key=" + PoiSearchHelper.getApiKey() +
                            "&keyword=" + URLEncoder.encode(query, "UTF-8") +
                            "&rankby=distance" +
                            "&language=" + context.getResources().getString(R.string.language) +
                            "&location=" + Double.toString(location.getLatitude()) + "," + Double.toString(location.getLongitude()));

            HttpURLConnection connection;

            try {
                // create connection
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                connection.setDoOutput(false);
                connection.setReadTimeout(15 * 1000); // 15 seconds
                connection.connect();

                try {
                    StringBuilder stringBuffer = new StringBuilder();
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    // Line breaks are dropped while joining; JSON does not need whitespace between
                    // tokens, so parsing is unaffected.
                    for (String line; (line = bufferedReader.readLine()) != null; ) {
                        stringBuffer.append(line);
                    }
                    JSONObject mainObject = new JSONObject(stringBuffer.toString());
                    // A reply without a "results" array throws here and is reported as a failure.
                    result = mainObject.getJSONArray("results");
                } catch (Exception e) {
                    callback.onResultsReceived(null, false);
                    e.printStackTrace();
                    return;
                } finally {
                    // Releases the connection on both the success and the failure path.
                    connection.disconnect();
                }
            } catch (Exception e) {
                callback.onResultsReceived(null, false);
                return;
            }
        } catch (Exception e) {
            callback.onResultsReceived(null, false);
            return;
        }
        // Lies outside every try block, so an exception thrown by the callback here propagates out
        // of run.
        callback.onResultsReceived(result, true);
    }
}
