/*
 * Checks the start sequence: the application class, the launcher entry, the index page the splash
 * loads with JavaScript on, and the moment WebActivity starts.
 */
package com.almetor.tuodian;

import android.content.Intent;

import com.almetor.tuodian.bean.VerParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The launcher starts the splash, which loads the index page and opens WebActivity after 5 s.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashLoadsIndexThenOpensWebActivityAfterFiveSeconds() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof LaiDianApp);
        // screenWidth is already positive once the application has been created.
        assertTrue(LaiDianApp.getApplication().screenWidth > 0);
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(SplashActivity.class.getName(), launcher.getComponent().getClassName());

        // setup runs create, start and resume, so the WebView has already been asked to load by
        // the time the next line checks it.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        assertEquals(VerParams.INDEX_URL, shadowOf(splash.mWebView).getLastLoadedUrl());
        assertTrue(splash.mWebView.getSettings().getJavaScriptEnabled());

        // At 4.9 s nothing has started and the splash is still open.
        ShadowLooper.idleMainLooper(4900, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(splash).peekNextStartedActivity());
        assertFalse(splash.isFinishing());
        // The next 100 ms reach 5 s: WebActivity is started and the splash finishes, which pins
        // the delay between 4.9 and 5 s.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
