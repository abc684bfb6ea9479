// Stand-in for Google Mobile Ads' AdListener: ad events to override; the stand-in ads never send any.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }
}
