/*
 * Fetches details for one place reference: it builds a GET URL from PoiSearchHelper's base URL and
 * key, German language and the reference, reads the reply and hands it to the callback as a
 * one-element JSONArray. Connection failures, read or parse errors and URL errors each report
 * (null, false).
 */
package de.fennenex.nearbyPOI;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;

final class PlaceDetailsTask implements Runnable {

    final PoiResultCallback callback;
    final String reference;

    PlaceDetailsTask(final String reference, final PoiResultCallback callback) {
        this.reference = reference;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            // The language is fixed to "de" here rather than taken from resources.
            URL url = new URL(
                    PoiSearchHelper.getBaseUrl() + "/maps/api/place/details/json?key=" + PoiSearchHelper.getApiKey() +
                            "&language=de" +
                            "&reference=" + reference);

            HttpURLConnection connection;

            try {
                // create connection
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                connection.setDoOutput(false);
                connection.setReadTimeout(15 * 1000); // 15 seconds
                // A failure to open or connect reports failure and returns before any read is
                // tried.
                connection.connect();
            } catch (Exception e) {
                callback.onResultsReceived(null, false);
                return;
            }

            try {
                StringBuilder stringBuffer = new StringBuilder();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                for (String line; (line = bufferedReader.readLine()) != null; ) {
                    stringBuffer.append(line);
                }
                // Wrapping the body in brackets turns the single reply object into an array, so
                // "{...}" becomes "[{...}]" of length 1, matching the callback's JSONArray
                // parameter.
                JSONArray responseArray = new JSONArray("[" + stringBuffer.toString() + "]");
                callback.onResultsReceived(responseArray, true);
            } catch (Exception e) {
                callback.onResultsReceived(null, false);
                e.printStackTrace();
            } finally {
                // Releases the connection after success or failure alike.
                connection.disconnect();
            }
        } catch (Exception e) {
            // Also reached when the URL itself cannot be built.
            callback.onResultsReceived(null, false);
        }
    }
}
