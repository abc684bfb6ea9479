/*
 * On click, records the rate click with DialogHelper, opens the store page for this package (or
 * config.storeUrl when it is not empty) and sets the opt-out flag.
 */
package de.fennenex;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

@SuppressWarnings("WeakerAccess")
final class RateDialogClickListener implements DialogInterface.OnClickListener {

    final Context context;

    RateDialogClickListener(Context context) {
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        DialogHelper.onRateClicked();
        String url = "https://play.google.com/store/apps/details?id=" + context.getPackageName();
        // TextUtils.isEmpty treats a null URL the same as an empty one.
        if (!TextUtils.isEmpty(DialogHelper.config.storeUrl)) {
            url = DialogHelper.config.storeUrl;
        }
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        DialogHelper.setOptOut(context, true);
    }

}
