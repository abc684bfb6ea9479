/*
 * Shows the interstitial ad through the activity as soon as the ad has finished loading.
 */
package de.fennenex;

import com.google.android.gms.ads.AdListener;

class InterstitialAdListener extends AdListener
{
	final FenneNexActivity activity;

	InterstitialAdListener(FenneNexActivity activity)
	{
		this.activity = activity;
	}

	public void onAdLoaded()
	{
		FenneNexActivity.showInterstitialAd(this.activity);
	}
}
