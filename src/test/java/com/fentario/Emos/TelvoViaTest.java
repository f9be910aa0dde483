/*
 * Runs AppActivity's TelvoVia ad client against the local AdService, which keeps the last request
 * of each operation in lastRequest and counts clicks by app id. A test starts the service from an
 * inventory file, then the activity, and idles the main looper until the TelvoVia log names an ad
 * and its images are cached. Showing an ad turns the intent that showTelvoVia starts into a
 * TelvoViaActivity, whose views are found by the ids 1, 2 and 3. Tests that must finish a request
 * in a single idle swap the AsyncTask executor for an inline one.
 */
package com.fentario.Emos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.telvovia.sdk.TelvoVia;
import com.telvovia.sdk.TelvoViaActivity;

import adnetwork.AdService;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The TelvoVia ad client as AppActivity starts it, against the ad service's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TelvoViaTest {

    /**
     * Here an ad counts as ready only once these two button images are cached as well as the ad's
     * own image.
     */
    private static final String CLOSE = "http://www.adnetwork.example/SDK/resources/drawable-mdpi/btn_close.png";
    private static final String DOWNLOAD = "http://www.adnetwork.example/SDK/resources/drawable-mdpi/get_it_on_google_play.png";

    private AdService service;
    private AppActivity app;

    @After
    public void stopService() {
        // The service stays null when a test started the app without one.
        if (service != null) {
            service.stop();
        }
    }

    /** Starts AppActivity, and the ad service first unless inventory is null. */
    private void startApp(Path inventory) throws IOException {
        // With a null inventory no service is started. The client either finds nobody to answer,
        // or it reaches a service that an earlier step of the same test left running, as in the
        // click test.
        if (inventory != null) {
            service = AdService.start(inventory);
        }
        app = Robolectric.buildActivity(AppActivity.class).create().start().resume().get();
    }

    /** Waits until the next ad and the button images are cached; returns the ad's app id. */
    private String awaitAd() throws InterruptedException {
        // Start.idleUntil idles the main looper and fails after 20 seconds. The ad image URL is
        // re-read from the latest log line on each try, so it follows the ad most recently loaded.
        Start.idleUntil(() -> TelvoVia.isReadyToShowAd() && cached(Start.lastLog("TelvoVia: IMG_URL_STRING = "))
                && cached(CLOSE) && cached(DOWNLOAD));
        // The latest "TelvoVia: APP_ID = " line names the ad that was just loaded.
        return Start.lastLog("TelvoVia: APP_ID = ");
    }

    private boolean cached(String url) {
        return new AQuery(app).getCachedImage(url) != null;
    }

    /** The game's showTelvoVia call, with the activity it starts brought up. */
    private TelvoViaActivity showAd() {
        AppActivity.showTelvoVia();
        Intent started = shadowOf(app).getNextStartedActivity();
        // Robolectric records the started intent but does not launch it, so the test builds
        // TelvoViaActivity from that intent itself.
        return Robolectric.buildActivity(TelvoViaActivity.class, started).create().start().resume().get();
    }

    @Test
    public void initAdAsksForAnAdAndCachesItsImages() throws Exception {
        startApp(AdService.INVENTORY);
        String appId = awaitAd();

        Map<String, String> asked = service.lastRequest.get("GetInterstitialAd");
        assertEquals("YOUR_OOLALA_DEV_ID", asked.get("devId"));
        assertEquals("YOUR_OOLALA_APP_ID", asked.get("appId"));
        assertEquals("Android", asked.get("appPlatform"));
        assertEquals("Small", asked.get("deviceSize"));
        // The ad served must belong to another app, not to the game's own id.
        assertNotEquals("YOUR_OOLALA_APP_ID", appId);

        // a reply without the leading download-button field gives an ad without the button
        service.stop();
        // In an inventory line the fields after the first are app id, package, dev id and image
        // path. A "-" first field gives the plain ad tested here.
        startApp(inventory("- app-plain com.example.plain dev-plain AdImages/blue.png"));
        assertEquals("app-plain", awaitAd());
        TelvoViaActivity ad = showAd();
        assertNotNull(((ImageView) ad.findViewById(1)).getDrawable());
        // View 1 is the ad image and view 3 is the download button, which is absent here.
        assertNull(ad.findViewById(3));
    }

    @Test
    public void showAdShowsTheCachedAdAndAsksForTheNextOne() throws Exception {
        startApp(AdService.INVENTORY);
        String appId = awaitAd();
        for (int i = 0; i < 2; i++) { // the two ads in turn: one with the download button, one without
            TelvoViaActivity ad = showAd();
            assertNotNull(((ImageView) ad.findViewById(1)).getDrawable());
            assertNotNull(((ImageView) ad.findViewById(2)).getDrawable());
            // In the default inventory, only app-orange comes with the download button.
            assertEquals(appId.equals("app-orange"), ad.findViewById(3) != null);

            String next = awaitAd();
            // The request for the next ad reports the ad just shown through receivedAdAppId.
            assertEquals(appId, service.lastRequest.get("GetInterstitialAd").get("receivedAdAppId"));
            assertNotEquals(appId, next);
            // View 2 closes the ad, which finishes its activity.
            ad.findViewById(2).performClick();
            assertTrue(ad.isFinishing());
            appId = next;
        }
    }

    @Test
    public void clickOnTheAdCountsItAndOpensItsStorePage() throws Exception {
        startApp(AdService.INVENTORY);
        awaitAd();
        for (int i = 0; i < 2; i++) { // the download button where the ad has one, else the ad itself
            String appId = Start.lastLog("TelvoVia: APP_ID = ");
            String appPackage = Start.lastLog("TelvoVia: APP_PACKAGE = ");
            TelvoViaActivity ad = showAd();
            View target = ad.findViewById(3) != null ? ad.findViewById(3) : ad.findViewById(1);
            // Clicking at once races the request for the next ad, which is still in flight.
            target.performClick(); // while the next ad is still being asked for

            // Waits until the service has counted a click for this ad's app id.
            Start.idleUntil(() -> service.clicks.containsKey(appId));
            Map<String, String> click = service.lastRequest.get("ClickUpd");
            assertEquals("YOUR_OOLALA_DEV_ID", click.get("deliverAdDevId"));
            assertEquals("YOUR_OOLALA_APP_ID", click.get("deliverAdAppId"));
            // The dev id follows from the app id. For example, "app-orange" must be reported as
            // "dev-orange".
            assertEquals(appId.replace("app-", "dev-"), click.get("receivedAdDevId"));
            assertEquals("market://details?id=" + appPackage,
                    shadowOf(ad).getNextStartedActivity().getDataString());
            assertTrue(ad.isFinishing());
            // The next ad has to be loaded before the next round can read its id and package from
            // the log.
            awaitAd();
        }
        // a later start of the game asks for an ad again
        service.lastRequest.clear();
        // A fresh activity against the service still running must load an ad again.
        startApp(null);
        awaitAd();
    }

    @Test
    public void noAdWhenTheServiceIsDownOrAnswersNoAd() throws Exception {
        // With an inline executor the request runs during the idle, so a single idle is enough to
        // settle readiness.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        startApp(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(TelvoVia.isReadyToShowAd());

        // The service answers with the game's own app id, and the client must not take that as an
        // ad.
        startApp(inventory("True YOUR_OOLALA_APP_ID com.fentario.Emos YOUR_OOLALA_DEV_ID AdImages/purple.png"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(service.lastRequest.containsKey("GetInterstitialAd"));
        assertFalse(TelvoVia.isReadyToShowAd());

        // an ad whose image is not downloaded is not ready
        service.stop();
        // AdImages/gone.png is not served, so the ad's id is logged but its image never caches and
        // it never becomes ready.
        startApp(inventory("True app-gone com.example.gone dev-gone AdImages/gone.png"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("app-gone", Start.lastLog("TelvoVia: APP_ID = "));
        assertFalse(TelvoVia.isReadyToShowAd());
    }

    /** A temporary inventory file with the given ads. */
    private static Path inventory(String... ads) throws IOException {
        Path file = Files.createTempFile("inventory", ".txt");
        // The file is removed when the JVM exits. Each ad is written on a line of its own.
        file.toFile().deleteOnExit();
        return Files.write(file, List.of(ads));
    }

    @Test
    public void deviceSizeFollowsTheScreenHeight() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        service = AdService.start(AdService.INVENTORY);
        // Heights above 800dp give Large, 481 to 800dp give Medium, and 480dp or less gives Small.
        // For example, h800dp must still give Medium.
        String[][] cases = {{"h801dp", "Large"}, {"h800dp", "Medium"}, {"h481dp", "Medium"}, {"h480dp", "Small"}};
        for (String[] c : cases) {
            RuntimeEnvironment.setQualifiers(c[0]);
            // With the inline executor, create() alone is enough for the ad request to reach the
            // service. The qualifiers set just before apply to this activity.
            Robolectric.buildActivity(AppActivity.class).create();
            // c[0] is the failure message, so a failing case names its height.
            assertEquals(c[0], c[1], service.lastRequest.get("GetInterstitialAd").get("deviceSize"));
        }
    }
}
