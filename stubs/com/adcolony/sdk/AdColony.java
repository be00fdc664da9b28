package com.adcolony.sdk;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the AdColony SDK, which the build cannot have: no network and no UI. Every call
 * writes one log line, and a requested interstitial is filled at once.
 */
public class AdColony {

    public static void configure(Activity activity, String appId, String zoneId) {
        Log.i("Ads", "AdColony configure");
    }

    public static void requestInterstitial(String zoneId, AdColonyInterstitialListener listener) {
        Log.i("Ads", "AdColony requestInterstitial");
        listener.onRequestFilled(new AdColonyInterstitial(listener));
    }
}
