package de.fennenex;

import android.view.View;

/**
 * Sends a view click to the activity's back handling, so the button acts like the back key.
 */
class BackPressListener implements View.OnClickListener {
    final AGBActivity activity;

    BackPressListener(AGBActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
