// Stand-in for Google Mobile Ads' MobileAds: initialising does nothing.
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {
    public static final class Settings {
    }

    private MobileAds() {
    }

    public static void initialize(Context context, String applicationCode, Settings settings) {
    }
}
