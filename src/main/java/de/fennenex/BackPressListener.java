/*
 * Click handler that forwards a tap to ImpressumActivity.onBackPressed, so a button acts like the
 * back key.
 */
package de.fennenex;

import android.view.View;

class BackPressListener implements View.OnClickListener {
    final ImpressumActivity activity;

    BackPressListener(ImpressumActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
