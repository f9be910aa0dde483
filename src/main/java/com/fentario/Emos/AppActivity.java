/*
 * Hosts the Cocos2d-x game view and gives static entry points for ads, local notifications,
 * sharing, links, rating and network checks. Every such call goes through the single instance
 * stored in mActivity by onCreate, so onCreate must run first. The ad SDKs are set up and
 * preloaded in onCreate, and showAd rotates among them using the instance counter showAdvIdx.
 * Notifications are repeating AlarmManager broadcasts to LocalNotificationReceiver, keyed by an
 * integer tag. Methods that touch UI or ad views post their work to the UI thread with
 * runOnUiThread.
 */
package com.fentario.Emos;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.chartboost.sdk.Chartboost;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.telvovia.sdk.TelvoVia;
import com.purplebrain.adbuddiz.sdk.AdBuddiz;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;

import java.io.File;
import java.util.Calendar;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class AppActivity extends Cocos2dxActivity {

    private static final String TAG = AppActivity.class.getSimpleName();

    /**
     * Set in onCreate. Every static method except getNetworkInfo and isConnected dereferences it,
     * so calling them before onCreate throws NullPointerException.
     */
    private static AppActivity mActivity = null;

    /**
     * Written by openShare on the caller's thread and read later inside the Runnable it posts to
     * the UI thread.
     */
    private static String scrshotImgPath = "";

    /**
     * Built during field initialisation, before onCreate. It is loaded in onCreate and reloaded
     * after each show, so isReady can become true again.
     */
    private StartAppAd startAppAd = new StartAppAd(this);

    private InterstitialAd interstitialAdMob;
    private AdRequest adRequestAdMob;
    /**
     * Rotation step for showAd. It is 0 between cycles, holds 1 to 5 during a call, and is reset
     * to 0 on the fifth call.
     */
    private int showAdvIdx = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned right after super.onCreate so that the static helpers, and the SDK setup below,
        // can reach this instance.
        mActivity = this;

        // set up AdBuddiz
        AdBuddiz.setPublisherKey("YOUR_ADBUDDIZ_PUBLISHER_KEY");
        // Preloads ads so that AdBuddiz.isReadyToShowAd can report true when showAd or
        // showAdBuddiz runs later.
        AdBuddiz.cacheAds(this); // this = current Activity

        // set up StartApp
        StartAppSDK.init(this, "YOUR_STARTAPP_DEV_ID", "YOUR_STARTAPP_APP_ID", true);
        startAppAd.loadAd();

        // set up Chartboost
        Chartboost.startWithAppId(this, "YOUR_CHARTBOOST_APP_ID",
                "YOUR_CHARTBOOST_APP_SIGNATURE");
        // Starts Chartboost. The lifecycle overrides below forward onStart, onResume, onPause,
        // onStop, onDestroy and back presses to it.
        Chartboost.onCreate(this);

        // set up AdMob
        interstitialAdMob = new InterstitialAd(this);
        interstitialAdMob.setAdUnitId("YOUR_ADMOB_AD_UNIT_ID");
        adRequestAdMob = new AdRequest.Builder().build();
        // The AdMob interstitial is requested only here. showAd and the other helpers check
        // isLoaded before calling show.
        interstitialAdMob.loadAd(adRequestAdMob);

        // set up Oolala
        String devId = "YOUR_OOLALA_DEV_ID";
        String appId = "YOUR_OOLALA_APP_ID";
        TelvoVia.initAd(this, devId, appId);
    }

    /**
     * Schedules a repeating RTC alarm that first fires interval minutes from now and then every
     * half day. For example, interval 30 called at 10:00 fires at 10:30, 22:30, then 10:30 the
     * next day. RTC alarms do not wake a sleeping device. Scheduling again with the same tag
     * replaces the earlier alarm, because the PendingIntent matches.
     */
    public static void showLocalNotification(String message, int interval, int tag) {

        Log.v(TAG, "showLocalNotification");

        PendingIntent pendingIntent = getPendingIntent(message, tag);

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // interval is in minutes. Zero makes the first trigger the current moment.
        calendar.add(Calendar.MINUTE, interval);

        AlarmManager alarmManager = (AlarmManager) mActivity
                .getSystemService(Context.ALARM_SERVICE);

        //repeat in 12 hour.
        alarmManager.setRepeating(AlarmManager.RTC, calendar.getTimeInMillis(),
                AlarmManager.INTERVAL_HALF_DAY, pendingIntent);

    }

    /**
     * Builds a PendingIntent matching the one from showLocalNotification. Intent matching ignores
     * extras, so the null message does not matter; only the tag and receiver class do.
     */
    public static void cancelLocalNotification(int tag) {

        Log.v(TAG, "cancelLocalNotification");

        PendingIntent pendingIntent = getPendingIntent(null, tag);
        AlarmManager alarmManager = (AlarmManager) mActivity
                .getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
    }

    /**
     * The tag serves as both the request code and the notification_id extra, so each tag yields
     * its own PendingIntent. FLAG_UPDATE_CURRENT overwrites the extras of an existing one with the
     * same tag.
     */
    private static PendingIntent getPendingIntent(String message,
                                                  int tag) {

        Log.v(TAG, "getPendingIntent");

        // The explicit target class delivers the broadcast only to LocalNotificationReceiver.
        Intent intent = new Intent(mActivity.getApplicationContext(),
                LocalNotificationReceiver.class);

        intent.putExtra("notification_id", tag);
        intent.putExtra("message", message);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(mActivity,
                tag, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        return pendingIntent;
    }

    public Cocos2dxGLSurfaceView onCreateView()
    {
        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
        // request an 8-bit stencil buffer
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);

        return glSurfaceView;
    }

    /**
     * Stores the image path, then shows a share chooser on the UI thread. It returns before the
     * chooser appears.
     */
    public static void openShare(String imgPath)
    {
        scrshotImgPath =imgPath;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("image/*");
                // Clears the chosen share activity from the task when the task is reset from the
                // launcher.
                shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(scrshotImgPath)));
                shareIntent.putExtra(Intent.EXTRA_TEXT, "My new result of Emos game!");

                mActivity.startActivity(Intent.createChooser(shareIntent, "How do you want to share?"));
            }
        });
    }


    /**
     * Unlike most helpers, this runs on the caller's thread. Any ActivityNotFoundException from
     * startActivity propagates to the caller.
     */
    public static void openURL(String url) {

        Intent in = new Intent(Intent.ACTION_VIEW);
        in.setData(Uri.parse(url));

        mActivity.startActivity(in);
    }

    /**
     * Each call advances a five-step rotation, and each step tries the networks in its own
     * priority order. Steps 1 to 4 prefer AdBuddiz, StartApp, AdMob and Chartboost respectively.
     * Step 5 prefers TelvoVia and falls back only to AdMob and AdBuddiz. If no network is ready,
     * nothing is shown, but the step still advances. The sixth call behaves like the first.
     */
    public static void showAd() {

        Log.d("", "showAd");
        mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {

                // The counter is read and written only inside this UI-thread Runnable, so calls
                // queued from other threads are applied one at a time in post order.
                mActivity.showAdvIdx++;
                if (mActivity.showAdvIdx == 1) {
                    if (AdBuddiz.isReadyToShowAd(mActivity)) {
                        AdBuddiz.showAd(mActivity);
                    } else if (mActivity.startAppAd.isReady()) {
                        // show StartApp Ad
                        mActivity.startAppAd.showAd();
                        // Starts loading the next StartApp ad at once, so a later step can use it.
                        mActivity.startAppAd.loadAd();
                    } else if (mActivity.interstitialAdMob.isLoaded()) {
                        Log.d("", "showAd: interstitialAdMob is ready to show");
                        mActivity.interstitialAdMob.show();
                    } else if (Chartboost.hasInterstitial("Default")) {
                        Log.d("", "showAd: showChartBoost is used.");
                        Chartboost.cacheInterstitial("Default");
                        Chartboost.showInterstitial("Default");
                    } else if (TelvoVia.isReadyToShowAd()) {
                        Log.d("", "showAd: TelvoVia ");
                        TelvoVia.showAd(mActivity);
                    }
                } else if (mActivity.showAdvIdx == 2) {
                    Log.d("", "showAd: showAdvIdx = 2");
                    if (mActivity.startAppAd.isReady()) {
                        // show StartApp Ad
                        Log.d("", "showAd: StartApp is used.");
                        mActivity.startAppAd.showAd();
                        mActivity.startAppAd.loadAd();
                    } else if (AdBuddiz.isReadyToShowAd(mActivity)) {
                        AdBuddiz.showAd(mActivity);
                    } else if (mActivity.interstitialAdMob.isLoaded()) {
                        Log.d("", "showAd: interstitialAdMob is ready to show");
                        mActivity.interstitialAdMob.show();
                    } else if (Chartboost.hasInterstitial("Default")) {
                        Log.d("", "showAd: showChartBoost is used.");
                        Chartboost.cacheInterstitial("Default");
                        Chartboost.showInterstitial("Default");
                    } else if (TelvoVia.isReadyToShowAd()) {
                        Log.d("", "showAd: TelvoVia ");
                        TelvoVia.showAd(mActivity);
                    }
                } else if (mActivity.showAdvIdx == 3) {
                    Log.d("", "showAd: showAdvIdx = 3");
                    if (mActivity.interstitialAdMob.isLoaded()) {
                        Log.d("", "showAd: interstitialAdMob is ready to show");
                        mActivity.interstitialAdMob.show();
                    } else if (AdBuddiz.isReadyToShowAd(mActivity)) {
                        AdBuddiz.showAd(mActivity);
                    } else if (mActivity.startAppAd.isReady()) {
                        // show StartApp Ad
                        Log.d("", "showAd: StartApp is used.");
                        mActivity.startAppAd.showAd();
                        mActivity.startAppAd.loadAd();
                    } else if (Chartboost.hasInterstitial("Default")) {
                        Log.d("", "showAd: showChartBoost is used.");
                        Chartboost.cacheInterstitial("Default");
                        Chartboost.showInterstitial("Default");
                    } else if (TelvoVia.isReadyToShowAd()) {
                        Log.d("", "showAd: TelvoVia ");
                        TelvoVia.showAd(mActivity);
                    }
                } else if (mActivity.showAdvIdx == 4) {
                    Log.d("", "showAd: showAdvIdx = 4");
                    if (Chartboost.hasInterstitial("Default")) {
                        Log.d("", "showAd: showChartBoost is used.");
                        Chartboost.cacheInterstitial("Default");
                        Chartboost.showInterstitial("Default");
                    } else if (mActivity.interstitialAdMob.isLoaded()) {
                        Log.d("", "showAd: interstitialAdMob is ready to show");
                        mActivity.interstitialAdMob.show();
                    } else if (AdBuddiz.isReadyToShowAd(mActivity)) {
                        AdBuddiz.showAd(mActivity);
                    } else if (mActivity.startAppAd.isReady()) {
                        // show StartApp Ad
                        Log.d("", "showAd: StartApp is used.");
                        mActivity.startAppAd.showAd();
                        mActivity.startAppAd.loadAd();
                    } else if (TelvoVia.isReadyToShowAd()) {
                        Log.d("", "showAd: TelvoVia ");
                        TelvoVia.showAd(mActivity);
                    }
                } else if (mActivity.showAdvIdx == 5) {
                    Log.d("", "showAd: showAdvIdx = 5");
                    // Reset happens before choosing the network, so the next call starts again at
                    // step 1 whether or not an ad is shown here.
                    mActivity.showAdvIdx = 0;
                    if (TelvoVia.isReadyToShowAd()) {
                        Log.d("", "showAd: TelvoVia ");
                        TelvoVia.showAd(mActivity);
                    } else if (mActivity.interstitialAdMob.isLoaded()) {
                        Log.d("", "showAd: interstitialAdMob is ready to show");
                        mActivity.interstitialAdMob.show();
                    } else if(AdBuddiz.isReadyToShowAd(mActivity)) {
                        AdBuddiz.showAd(mActivity);
                    }
                }
            }
        });
    }

    /**
     * Shows a TelvoVia ad only if one is ready; otherwise it does nothing. It does not affect the
     * showAd rotation.
     */
    public static void showTelvoVia() {
        mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (TelvoVia.isReadyToShowAd()) {
                    Log.d("", "showAd: TelvoVia ");
                    TelvoVia.showAd(mActivity);
                }
            }
        });
    }

    /**
     * Runs on the caller's thread, unlike showAdBuddiz, which posts to the UI thread.
     */
    public static boolean isAdBuddizReady() {
        return AdBuddiz.isReadyToShowAd(mActivity);
    }

    public static void showAdBuddiz() {
        mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (AdBuddiz.isReadyToShowAd(mActivity)) {
                    AdBuddiz.showAd(mActivity);
                }
            }
        });
    }

    public static boolean isStartAppReady() {
        return mActivity.startAppAd.isReady();
    }

    /**
     * Shows a StartApp ad if one is ready, then reloads it, as showAd does.
     */
    public static void showStartApp() {
        mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (mActivity.startAppAd.isReady()) {
                    // show StartApp Ad
                    mActivity.startAppAd.showAd();
                    mActivity.startAppAd.loadAd();
                }
            }
        });
    }

    /**
     * Unlike the showAd branches, this does not first check Chartboost.hasInterstitial.
     */
    public static void showChartBoost() {
        mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Chartboost.cacheInterstitial("Default");
                Chartboost.showInterstitial("Default");
            }
        });
    }

    /**
     * getActiveNetworkInfo returns null when there is no active network, so callers must
     * null-check the result.
     */
    public static NetworkInfo getNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo();
    }

    /**
     * Takes an explicit Context, so it works even when mActivity is not yet set.
     */
    public static boolean isConnected(Context context) {
        NetworkInfo info = getNetworkInfo(context);
        return (info != null && info.isConnected());
    }

    /**
     * Same test as isConnected, but through mActivity.
     */
    public static boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) mActivity
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each lifecycle override calls super first and then forwards the same event to
        // Chartboost.
        Chartboost.onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Chartboost.onStop(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Chartboost.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Chartboost.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Chartboost.onDestroy(this);
    }

    @Override
    public void onBackPressed() {
        // A true result means Chartboost handled the back press, for example by closing its ad, so
        // the activity stays open.
        if (!Chartboost.onBackPressed()) {
            super.onBackPressed();
        }
    }

    /**
     * Opens the app's store page on the UI thread. It tries the market: scheme first, then the web
     * URL, and shows a toast only if both fail.
     */
    public static void rateApp() {
        mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                boolean startActFlg = false;
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=com.fentario.Emos"));
                try {
                    mActivity.startActivity(intent);
                    startActFlg = true;
                } catch (ActivityNotFoundException anfe) {
                    // no market app: fall back to the store web page
                    try {
                        // Reuses the same ACTION_VIEW intent and only swaps its data URI for the
                        // https page.
                        intent.setData(Uri
                                .parse("https://play.google.com/store/apps/details?id=com.fentario.Emos"));
                        mActivity.startActivity(intent);
                        startActFlg = true;
                    } catch (android.content.ActivityNotFoundException afe) {
                    }
                }

                // Still false only when both startActivity calls threw ActivityNotFoundException.
                if (startActFlg == false) {
                    Toast.makeText(
                            mActivity,
                            "Could not open Android market, please install the market app.",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
