/*
 * Click listener that acts like the back key for DataprivacyActivity.
 */
package de.fennenex;

import android.view.View;

class DataprivacyBackListener implements View.OnClickListener {
    final DataprivacyActivity activity;

    DataprivacyBackListener(DataprivacyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
