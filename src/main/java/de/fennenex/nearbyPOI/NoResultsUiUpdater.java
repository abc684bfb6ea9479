/*
 * Uses the tvNoGPS text view as a status line by swapping in the no-results text.
 * ShowResultsUiUpdater runs it both for an empty array and for a JSON error.
 */
package de.fennenex.nearbyPOI;

import android.view.View;
import android.widget.TextView;

import de.fennenex.R;

/**
 * Stops the loading indicator and says that nothing was found.
 */
final class NoResultsUiUpdater implements Runnable {

    final NearbyPOISearchResultsActivity activity;

    NoResultsUiUpdater(NearbyPOISearchResultsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.progressBar.setVisibility(View.INVISIBLE);
        TextView status = (TextView) activity.findViewById(R.id.tvNoGPS);
        status.setText(R.string.nearbyPOI_no_results);
        status.setVisibility(View.VISIBLE);
    }
}
