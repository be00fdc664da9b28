package com.startapp.android.publish.adsCommon;

/**
 * Stand-in for StartApp's auto interstitial settings.
 */
public class AutoInterstitialPreferences {

    int secondsBetweenAds;

    public AutoInterstitialPreferences setSecondsBetweenAds(int seconds) {
        secondsBetweenAds = seconds;
        return this;
    }
}
