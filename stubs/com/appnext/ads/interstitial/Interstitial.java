package com.appnext.ads.interstitial;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for AppNext's interstitial, which the build cannot have: no network and no UI. A load
 * fills it at once, a show consumes it, and each call writes one log line.
 */
public class Interstitial {

    private boolean loaded;

    public Interstitial(Context context, String placementId) {
    }

    public void loadAd() {
        Log.i("Ads", "AppNext " + getClass().getSimpleName() + " loadAd");
        loaded = true;
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public void showAd() {
        Log.i("Ads", "AppNext " + getClass().getSimpleName() + " showAd");
        loaded = false;
    }
}
