package com.appnext.ads.fullscreen;

import android.content.Context;

import com.appnext.ads.interstitial.Interstitial;

/**
 * Stand-in for AppNext's full screen video: it behaves as the stand-in interstitial does.
 */
public class FullScreenVideo extends Interstitial {

    public FullScreenVideo(Context context, String placementId) {
        super(context, placementId);
    }
}
