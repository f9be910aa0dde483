/*
 * Robolectric tests that start AppActivity through create, start and resume before each test, then
 * call its static entry points. Effects are read back through Robolectric shadows: scheduled
 * alarms, posted notifications, started intents and toasts. They are also read from the log lines
 * that the ad SDK classes write under their own tags. The show-ad tests tell the networks apart
 * only by log messages ending in "interstitial shown". The lifecycle test checks the Chartboost
 * lines logged from the create step onward.
 */
package com.fentario.Emos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;

import com.chartboost.sdk.Chartboost;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** The calls the game makes on AppActivity once Android has started it. */
@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    /**
     * Kept so the lifecycle test can drive pause, stop and destroy on the same activity later.
     */
    private ActivityController<AppActivity> controller;
    private AppActivity activity;

    @Before
    public void startApp() {
        // This launch order is the one the lifecycle test expects Chartboost to log: onCreate,
        // onStart, then onResume.
        controller = Robolectric.buildActivity(AppActivity.class).create().start().resume();
        activity = controller.get();
    }

    @Test
    public void startShowsTheGameViewAndSetsUpEveryAdNetwork() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof Cocos2dxGLSurfaceView);

        // AdBuddiz and StartApp are checked through their readiness calls. AdMob, Chartboost and
        // TelvoVia are checked only by having logged something under their tags, and "TelvoVia: "
        // is the exact tag, with colon and space.
        assertTrue(AppActivity.isAdBuddizReady());
        assertTrue(AppActivity.isStartAppReady());
        assertFalse(ShadowLog.getLogsForTag("AdMob").isEmpty());
        assertFalse(ShadowLog.getLogsForTag("Chartboost").isEmpty());
        assertFalse(ShadowLog.getLogsForTag("TelvoVia: ").isEmpty());
    }

    private List<ScheduledAlarm> alarms() {
        // Only alarms that are still scheduled are listed, so a cancelled alarm drops out of the
        // count.
        return shadowOf(activity.getSystemService(AlarmManager.class)).getScheduledAlarms();
    }

    @Test
    public void notificationsAreScheduledPostedAndCancelledByTag() throws Exception {
        // Taken before scheduling, so the trigger times can be bounded on both sides. The checks
        // below use tag times 30 minutes, which matches the delays only because tag 1 has delay 30
        // and tag 2 has delay 60. For tag 1, the trigger must lie between before + 1,800,000 ms
        // and now + 1,800,000 ms.
        long before = System.currentTimeMillis();
        AppActivity.showLocalNotification("first", 30, 1);
        AppActivity.showLocalNotification("second", 60, 2);
        List<ScheduledAlarm> alarms = alarms();
        assertEquals(2, alarms.size());
        for (ScheduledAlarm alarm : alarms) {
            // The alarm's PendingIntent keeps the intent with its notification_id extra, and that
            // extra is how each alarm is matched to its tag.
            int tag = shadowOf(alarm.operation).getSavedIntent().getIntExtra("notification_id", 0);
            assertEquals(AlarmManager.RTC, alarm.type);
            // The alarms repeat every 12 hours, which is 43,200,000 ms.
            assertEquals(12 * 60 * 60 * 1000, alarm.interval);
            assertTrue(alarm.triggerAtTime >= before + tag * 30 * 60 * 1000);
            assertTrue(alarm.triggerAtTime <= System.currentTimeMillis() + tag * 30 * 60 * 1000);
            alarm.operation.send();
        }
        // send() only queues the broadcasts. Idling the main looper delivers them, so the
        // notifications are posted before they are read.
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager notifications = activity.getSystemService(NotificationManager.class);
        Notification first = shadowOf(notifications).getNotification(1);
        // "Emos" is the app name that the receiver uses as the title.
        assertEquals("Emos", first.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("first", first.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(AppActivity.class.getName(),
                shadowOf(first.contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals("second", shadowOf(notifications).getNotification(2).extras.getString(Notification.EXTRA_TEXT));

        AppActivity.cancelLocalNotification(1);
        alarms = alarms();
        // Cancelling tag 1 removes only its alarm, and the tag 2 alarm stays scheduled.
        assertEquals(1, alarms.size());
        assertEquals(2, shadowOf(alarms.get(0).operation).getSavedIntent().getIntExtra("notification_id", 0));

        // scheduled again, the tag carries its new message
        AppActivity.showLocalNotification("again", 30, 1);
        // Both the re-scheduled tag 1 alarm and the tag 2 alarm fire here. Notification 1 is
        // replaced, so its text must be the new one.
        for (ScheduledAlarm alarm : alarms()) {
            alarm.operation.send();
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("again", shadowOf(notifications).getNotification(1).extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void openShareOffersTheImageAndTheText() {
        AppActivity.openShare("/sdcard/Emos/result.png");
        // Pops the first intent the activity started, which must be the chooser that wraps the
        // send intent.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/*", share.getType());
        assertEquals(Uri.fromFile(new File("/sdcard/Emos/result.png")), share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("My new result of Emos game!", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void openURLViewsTheLink() {
        AppActivity.openURL("https://example.com/emos");
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/emos", view.getDataString());
    }

    /** The networks whose interstitials were shown, in order. */
    private static List<String> shown() {
        // Each ad class logs its show under its own tag, so the tag names the network. Messages
        // that don't end this way, such as loads and set-up calls, are ignored.
        return ShadowLog.getLogs().stream().filter(item -> item.msg.endsWith("interstitial shown"))
                .map(item -> item.tag).collect(Collectors.toList());
    }

    @Test
    public void showAdRotatesOverTheNetworksAndFallsBack() {
        // step 4 finds a Chartboost ad; step 5 finds none of its three; step 6 is step 1 again,
        // where AdBuddiz, used up at step 1, falls back to StartApp
        String[] expected = {"AdBuddiz", "StartApp", "AdMob", "Chartboost", null, "StartApp"};
        List<String> actual = new ArrayList<>();
        for (int step = 0; step < expected.length; step++) {
            if (step == 3) {
                // Chartboost has no cached ad until now. Caching one just before the fourth call
                // makes Chartboost the network that shows at that step.
                Chartboost.cacheInterstitial("Default");
            }
            int before = shown().size();
            AppActivity.showAd();
            // Null marks a call that showed nothing. Only the first new log entry is taken, so a
            // call that showed two ads would still record one.
            actual.add(shown().size() > before ? shown().get(before) : null);
        }
        assertEquals(Arrays.asList(expected), actual);
    }

    @Test
    public void eachNetworkCanBeShownOnItsOwn() {
        AppActivity.showAdBuddiz();
        assertFalse(AppActivity.isAdBuddizReady());
        // AdBuddiz is used up by the first call, so this second call shows nothing and AdBuddiz
        // appears only once in the list.
        AppActivity.showAdBuddiz();
        AppActivity.showStartApp();
        // StartApp is expected to be ready again right after its own show, unlike AdBuddiz.
        assertTrue(AppActivity.isStartAppReady());
        AppActivity.showChartBoost();
        assertEquals(List.of("AdBuddiz", "StartApp", "Chartboost"), shown());
    }

    @Test
    public void networkChecksFollowTheActiveNetwork() {
        ShadowConnectivityManager connectivity = shadowOf(activity.getSystemService(ConnectivityManager.class));
        // The arguments are the detailed state, the type, subtype 0, isAvailable true and the
        // coarse state.
        NetworkInfo connected = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        connectivity.setActiveNetworkInfo(connected);
        // assertSame checks that getNetworkInfo hands back the very object the ConnectivityManager
        // reports.
        assertSame(connected, AppActivity.getNetworkInfo(activity));
        assertTrue(AppActivity.isConnected(activity));
        assertTrue(AppActivity.isNetworkAvailable());

        // The network is still marked available but disconnected, and that alone must make both
        // checks false.
        connectivity.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        assertFalse(AppActivity.isConnected(activity));
        assertFalse(AppActivity.isNetworkAvailable());

        connectivity.setActiveNetworkInfo(null);
        // With no active network, getNetworkInfo gives null and both checks give false instead of
        // failing.
        assertNull(AppActivity.getNetworkInfo(activity));
        assertFalse(AppActivity.isConnected(activity));
        assertFalse(AppActivity.isNetworkAvailable());
    }

    @Test
    public void lifecycleReachesChartboostAndBackClosesItsAdFirst() {
        AppActivity.showChartBoost();
        activity.onBackPressed();
        // The first press is consumed by closing the showing Chartboost ad, so the activity keeps
        // running. The second press finishes it.
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        controller.pause().stop().destroy();
        // Keeping only messages that start with "on" drops startWithAppId and the showInterstitial
        // line. Only the lifecycle calls are left, in order.
        List<String> calls = ShadowLog.getLogsForTag("Chartboost").stream().map(item -> item.msg)
                .filter(msg -> msg.startsWith("on")).collect(Collectors.toList());
        assertEquals(List.of("onCreate", "onStart", "onResume", "onPause", "onStop", "onDestroy"), calls);
    }

    @Test
    public void rateAppOpensTheStorePageByTheFirstWayThatWorks() {
        // With activity checks on, starting an intent that no activity resolves fails. Both the
        // market link and the web page fail, so the toast is all the user gets.
        shadowOf(activity.getApplication()).checkActivities(true);
        AppActivity.rateApp();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("Could not open Android market, please install the market app.",
                ShadowToast.getTextOfLatestToast());

        Intent web = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=com.fentario.Emos"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        // Registering a browser for the Play Store web address makes the second way succeed, while
        // the market link still fails.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, browser);
        AppActivity.rateApp();
        assertEquals(web.getDataString(), shadowOf(activity).getNextStartedActivity().getDataString());

        shadowOf(activity.getApplication()).checkActivities(false);
        AppActivity.rateApp();
        assertEquals("market://details?id=com.fentario.Emos", shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
