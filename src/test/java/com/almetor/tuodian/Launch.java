/*
 * Prints rather than asserts: it resolves the launcher intent, starts the splash, moves the main
 * looper 5 s ahead, builds WebActivity from the intent the splash started, and prints the screen's
 * class, the URL loaded and the WebView's user agent.
 */
package com.almetor.tuodian;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in its host here, as Android's launcher would, and prints what the user sees
 * once the splash's 5 s have passed. Run: see README.md.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void launch() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        // With less than 5 s nothing has been started yet, and getNextStartedActivity would return
        // null.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        WebActivity web = Robolectric.buildActivity(WebActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper();
        // Also notes whether the splash finished itself after starting WebActivity.
        System.out.println("On screen: " + web.getClass().getSimpleName() + (splash.isFinishing() ? " (splash finished)" : ""));
        System.out.println("URL: " + shadowOf(web.mWebView).getLastLoadedUrl());
        System.out.println("User agent: " + web.mWebView.getSettings().getUserAgentString());
    }
}
