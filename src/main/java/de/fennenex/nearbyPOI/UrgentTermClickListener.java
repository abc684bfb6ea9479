/*
 * Click handler that opens the search results screen, passing the urgent term at a fixed index as
 * its "searchterm" extra.
 */
package de.fennenex.nearbyPOI;

import android.content.Intent;
import android.view.View;

// =================================================================
// class UrgentTermClickListener
// =================================================================
class UrgentTermClickListener implements View.OnClickListener {

    final NearbyPOIActivity activity;
    /**
     * Index into urgentList, set at construction and never changed.
     */
    final int position;

    UrgentTermClickListener(NearbyPOIActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    public void onClick(View v) {
        Intent nearbyPOISearchResultsActivity = new Intent(
                activity,
                NearbyPOISearchResultsActivity.class);
        // The term is looked up on each click, so a later change to urgentList changes what is
        // sent, and an index past its end throws.
        nearbyPOISearchResultsActivity.putExtra("searchterm",
                activity.urgentList.get(position));
        activity.startActivity(nearbyPOISearchResultsActivity);
    }

}
