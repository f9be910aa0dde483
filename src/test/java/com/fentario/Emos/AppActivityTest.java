package com.fentario.Emos;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** The calls the game makes on AppActivity once Android has started it. */
@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    private ActivityController<AppActivity> controller;
    private AppActivity activity;

    @Before
    public void startApp() {
        controller = Robolectric.buildActivity(AppActivity.class).create().start().resume();
        activity = controller.get();
    }

    @Test
    public void startShowsTheGameViewAndSetsUpEveryAdNetwork() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof Cocos2dxGLSurfaceView);

        assertTrue(AppActivity.isAdBuddizReady());
        assertTrue(AppActivity.isStartAppReady());
        assertFalse(ShadowLog.getLogsForTag("AdMob").isEmpty());
        assertFalse(ShadowLog.getLogsForTag("Chartboost").isEmpty());
        assertFalse(ShadowLog.getLogsForTag("TelvoVia: ").isEmpty());
    }
}
