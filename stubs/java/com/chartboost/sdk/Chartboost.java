// Stand-in for the Chartboost ad SDK: cacheInterstitial makes an ad ready for its location,
// showInterstitial uses it up and keeps it showing until back is pressed. No network.
package com.chartboost.sdk;

import android.app.Activity;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

public final class Chartboost {

    private static final String TAG = "Chartboost";
    private static final Set<String> cached = new HashSet<>();
    private static boolean showing;

    public static void startWithAppId(Activity activity, String appId, String appSignature) {
        Log.d(TAG, "startWithAppId");
    }

    public static void onCreate(Activity activity) {
        Log.d(TAG, "onCreate");
    }

    public static void onStart(Activity activity) {
        Log.d(TAG, "onStart");
    }

    public static void onResume(Activity activity) {
        Log.d(TAG, "onResume");
    }

    public static void onPause(Activity activity) {
        Log.d(TAG, "onPause");
    }

    public static void onStop(Activity activity) {
        Log.d(TAG, "onStop");
    }

    public static void onDestroy(Activity activity) {
        Log.d(TAG, "onDestroy");
    }

    /** True when the press closed a showing interstitial. */
    public static boolean onBackPressed() {
        boolean consumed = showing;
        showing = false;
        return consumed;
    }

    public static boolean hasInterstitial(String location) {
        return cached.contains(location);
    }

    public static void cacheInterstitial(String location) {
        cached.add(location);
    }

    public static void showInterstitial(String location) {
        if (cached.remove(location)) {
            showing = true;
            Log.d(TAG, "showInterstitial: Chartboost interstitial shown");
        }
    }
}
