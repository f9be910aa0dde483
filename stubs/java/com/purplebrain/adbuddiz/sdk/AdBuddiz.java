// Stand-in for the AdBuddiz ad SDK: cacheAds makes one ad ready, showAd uses it up. No network.
package com.purplebrain.adbuddiz.sdk;

import android.app.Activity;
import android.util.Log;

public final class AdBuddiz {

    private static final String TAG = "AdBuddiz";
    private static boolean ready;

    public static void setPublisherKey(String publisherKey) {
        Log.d(TAG, "setPublisherKey");
    }

    public static void cacheAds(Activity activity) {
        ready = true;
        Log.d(TAG, "cacheAds: an ad is ready");
    }

    public static boolean isReadyToShowAd(Activity activity) {
        return ready;
    }

    public static void showAd(Activity activity) {
        if (ready) {
            ready = false;
            Log.d(TAG, "showAd: AdBuddiz interstitial shown");
        }
    }
}
