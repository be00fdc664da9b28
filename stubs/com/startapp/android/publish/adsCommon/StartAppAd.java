package com.startapp.android.publish.adsCommon;

import android.util.Log;

/**
 * Stand-in for StartApp's automatic interstitials: no network and no UI, each call writes one log
 * line.
 */
public class StartAppAd {

    public static void enableAutoInterstitial() {
        Log.i("Ads", "StartApp enableAutoInterstitial");
    }

    public static void disableAutoInterstitial() {
        Log.i("Ads", "StartApp disableAutoInterstitial");
    }

    public static void setAutoInterstitialPreferences(AutoInterstitialPreferences preferences) {
        Log.i("Ads", "StartApp setAutoInterstitialPreferences " + preferences.secondsBetweenAds);
    }
}
