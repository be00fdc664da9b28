package com.startapp.android.publish.adsCommon;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the StartApp SDK, which the build cannot have: init only writes a log line.
 */
public class StartAppSDK {

    public static void init(Activity activity, String appId, boolean returnAds) {
        Log.i("Ads", "StartApp init");
    }
}
