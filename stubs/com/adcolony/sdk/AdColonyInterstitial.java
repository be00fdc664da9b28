package com.adcolony.sdk;

import android.util.Log;

/**
 * Stand-in for an AdColony interstitial: showing it opens and closes it at once, after which it
 * is expired.
 */
public class AdColonyInterstitial {

    private final AdColonyInterstitialListener listener;
    private boolean expired;

    AdColonyInterstitial(AdColonyInterstitialListener listener) {
        this.listener = listener;
    }

    public boolean isExpired() {
        return expired;
    }

    public boolean show() {
        Log.i("Ads", "AdColony show");
        expired = true;
        listener.onOpened(this);
        listener.onClosed(this);
        return true;
    }
}
