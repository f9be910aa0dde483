// Stand-in for the StartApp ad SDK's interstitial: loadAd makes it ready, showAd uses it up.
package com.startapp.android.publish;

import android.content.Context;
import android.util.Log;

public class StartAppAd {

    private static final String TAG = "StartApp";
    private boolean ready;

    public StartAppAd(Context context) {
    }

    public void loadAd() {
        ready = true;
        Log.d(TAG, "loadAd: an ad is ready");
    }

    public boolean isReady() {
        return ready;
    }

    public void showAd() {
        if (ready) {
            ready = false;
            Log.d(TAG, "showAd: StartApp interstitial shown");
        }
    }
}
