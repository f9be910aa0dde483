// Stand-in for AdMob's interstitial: loadAd makes it loaded, show uses it up. No network.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {

    private static final String TAG = "AdMob";
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        Log.d(TAG, "setAdUnitId");
    }

    public void loadAd(AdRequest request) {
        loaded = true;
        Log.d(TAG, "loadAd: an ad is loaded");
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (loaded) {
            loaded = false;
            Log.d(TAG, "show: AdMob interstitial shown");
        }
    }
}
