package com.appbrain;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the AppBrain SDK, which the build cannot have: no network and no UI. Its
 * interstitial is always ready and each show writes one log line.
 */
public class AppBrain {

    private static final AppBrain ads = new AppBrain();

    public static AppBrain getAds() {
        return ads;
    }

    public boolean showInterstitial(Activity activity) {
        Log.i("Ads", "AppBrain showInterstitial");
        return true;
    }
}
