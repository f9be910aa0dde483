package com.fentario.Emos;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.androidquery.AQuery;
import com.telvovia.sdk.TelvoVia;

import adnetwork.AdService;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The start, not one of the tests: `mvn -q test -Dtest=Start`. Starts the ad service's stand-in,
 * has Robolectric start AppActivity as Android would, prints the app's log and waits until the
 * TelvoVia ad is cached.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        AdService service = AdService.start(AdService.INVENTORY);
        try {
            AppActivity activity = Robolectric.buildActivity(AppActivity.class)
                    .create().start().resume().get();
            idleUntil(() -> TelvoVia.isReadyToShowAd()
                    && new AQuery(activity).getCachedImage(lastLog("TelvoVia: IMG_URL_STRING = ")) != null);
            System.out.println("Started; TelvoVia ad cached: " + lastLog("TelvoVia: APP_PACKAGE = ")
                    + " (" + lastLog("TelvoVia: IMG_URL_STRING = ") + ")");
        } finally {
            service.stop();
        }
    }

    /** Runs the main looper until done holds; fails after 20 seconds. */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The message of the app's last log line under tag, or null. */
    static String lastLog(String tag) {
        List<ShadowLog.LogItem> items = ShadowLog.getLogsForTag(tag);
        return items.isEmpty() ? null : items.get(items.size() - 1).msg;
    }
}
