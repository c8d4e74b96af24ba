/*
 * Drives WebActivity under Robolectric and checks both the shell itself and the methods the page
 * calls through the bridge registered on the WebView as local_obj. Each test starts the activity
 * through start(), which sets it up with a URL extra, runs pending main-looper work and takes the
 * first started intent off the queue. bridge() then fetches the bridge object so a test can call
 * it the way page script would. Results that come back from another thread, such as a location
 * lookup, are awaited with waitFor(). Dialogs and action sheets are reached through ShadowDialog's
 * latest dialog.
 */
package com.almetor.tuodian;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.AlertDialog;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.GeolocationPermissions;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.almetor.tuodian.jsinterface.JavascriptInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The web shell and the page's calls on local_obj.
 */
@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    /**
     * A null URL is allowed, as several tests pass one. setup() runs create, start and resume, and
     * idling the main looper then runs whatever those steps posted, so the assertions see a
     * settled activity.
     */
    static WebActivity start(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class).putExtra(WebActivity.URL, url);
        WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        // Started intents queue up in the shadow activity. Taking this one here means that a
        // test's own getNextStartedActivity() sees only intents caused by its own actions, such as
        // the settings screen or a map app.
        shadowOf(web).getNextStartedActivity(); // the permission request, if any
        return web;
    }

    static JavascriptInterface bridge(WebActivity web) {
        // The cast holds only if the activity registered a JavascriptInterface under exactly the
        // name local_obj.
        return (JavascriptInterface) shadowOf(web.mWebView).getJavascriptInterface("local_obj");
    }

    /**
     * Polls at most 500 times with a 20 ms sleep, so about ten seconds in all. Each round runs
     * main-looper tasks, so results posted from background threads get delivered. The final
     * assertTrue reports a timeout as an ordinary test failure.
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue(condition.call());
    }

    /** Clicks the item of the latest action sheet that shows this text. */
    static void clickSheetItem(String text) {
        // Only the most recent dialog is searched, so the sheet must be the last dialog shown. Its
        // list is found by walking the decor view tree.
        ListView list = findListView(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        for (int i = 0; i < list.getCount(); i++) {
            // Items are compared with equals against the adapter item, so the adapter has to hold
            // the label strings themselves.
            if (text.equals(list.getItemAtPosition(i))) {
                // Fires the list's item click with position and id both set to i and no item view.
                // Idling afterwards runs whatever the click posted.
                list.performItemClick(null, i, i);
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no item " + text);
    }

    /**
     * Depth-first walk that returns the first ListView met, or null when the tree has none.
     */
    private static ListView findListView(View view) {
        if (view instanceof ListView)
            return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findListView(((ViewGroup) view).getChildAt(i));
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    @Test
    public void webShellAsksPermissionsAndOnFirstFinishFadesSplashAndLoadsLaunchUrl() {
        // The start URL differs from the site root. The first assertion shows the shell loads the
        // root first and keeps the given URL for after the first page finishes.
        WebActivity web = start("https://h5.webapp.example/ad");
        ShadowWebView webView = shadowOf(web.mWebView);
        assertEquals("https://h5.webapp.example/", webView.getLastLoadedUrl());
        LaiDianApp app = LaiDianApp.getApplication();
        // The user agent must end in a block framed by @ signs that holds laidian, Android, the
        // manufacturer, model, OS release and the app's screen width and height, all comma
        // separated.
        assertTrue(web.mWebView.getSettings().getUserAgentString().endsWith("@laidian,Android," + android.os.Build.MANUFACTURER
                + "," + android.os.Build.MODEL + "," + android.os.Build.VERSION.RELEASE + "," + app.screenWidth + "," + app.screenHeight + "@"));
        ShadowActivity.PermissionsRequest request = shadowOf(web).getLastRequestedPermission();
        // The same request code is passed back to onRequestPermissionsResult in the location test
        // below, and two permissions are asked for together.
        assertEquals(257, request.requestCode);
        assertEquals(2, request.requestedPermissions.length);

        // Finishing the first page triggers the splash fade. Advancing the main looper by one
        // second lets the delayed steps run: the splash is gone, fullscreen is cleared and the
        // launch URL is loaded.
        webView.getWebViewClient().onPageFinished(web.mWebView, webView.getLastLoadedUrl());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.GONE, web.mSplashScreen.getVisibility());
        assertEquals(0, web.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        assertEquals("https://h5.webapp.example/ad", webView.getLastLoadedUrl());
    }

    @Test
    public void webShellKeepsHttpLinksFollowsProgressGoesBackAndAllowsGeolocation() {
        // A tel: start URL is not loaded as the launch URL; after the first finish the last load
        // is still the site root.
        WebActivity web = start("tel:10086");
        ShadowWebView webView = shadowOf(web.mWebView);
        webView.getWebViewClient().onPageFinished(web.mWebView, webView.getLastLoadedUrl());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("https://h5.webapp.example/", webView.getLastLoadedUrl());

        // True means the shell took the link and loaded it in its own WebView. False for the
        // weixin scheme leaves that URL to the WebView's default handling.
        assertTrue(webView.getWebViewClient().shouldOverrideUrlLoading(web.mWebView, "http://h5.webapp.example/list"));
        assertEquals("http://h5.webapp.example/list", webView.getLastLoadedUrl());
        assertFalse(webView.getWebViewClient().shouldOverrideUrlLoading(web.mWebView, "weixin://dl/chat"));

        // The progress bar is expected as the WebView's first child. Below 100 it is visible and
        // shows the value; at 100 it is hidden.
        ProgressBar bar = (ProgressBar) web.mWebView.getChildAt(0);
        webView.getWebChromeClient().onProgressChanged(web.mWebView, 40);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(40, bar.getProgress());
        webView.getWebChromeClient().onProgressChanged(web.mWebView, 100);
        assertEquals(View.GONE, bar.getVisibility());

        // A one-element array lets the anonymous callback record the decision. Each prompt
        // overwrites it, so every assertion reads the latest answer.
        final boolean[] allowed = new boolean[1];
        GeolocationPermissions.Callback callback = new GeolocationPermissions.Callback() {
            @Override
            public void invoke(String origin, boolean allow, boolean retain) {
                allowed[0] = allow;
            }
        };
        // The app's own origin is allowed; another host is refused.
        webView.getWebChromeClient().onGeolocationPermissionsShowPrompt("https://h5.webapp.example", callback);
        assertTrue(allowed[0]);
        webView.getWebChromeClient().onGeolocationPermissionsShowPrompt("https://ads.example", callback);
        assertFalse("only the app's own site gets the location", allowed[0]);

        // Back walks the WebView history while there is any. Only with no history does the task
        // move to the back.
        webView.setCanGoBack(true);
        web.onBackPressed();
        assertEquals(1, webView.getGoBackInvocations());
        assertFalse(shadowOf(web).isTaskMovedToBack());
        webView.setCanGoBack(false);
        web.onBackPressed();
        assertTrue(shadowOf(web).isTaskMovedToBack());
    }

    /** Plays the system: the active network takes this state and the registered callbacks hear of it. */
    private static void switchNetwork(WebActivity web, NetworkInfo.State state) {
        ConnectivityManager cm = (ConnectivityManager) web.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only CONNECTED maps to a connected detailed state; every other state is reported as
        // DISCONNECTED.
        NetworkInfo.DetailedState detailed = state == NetworkInfo.State.CONNECTED
                ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED;
        shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(detailed,
                ConnectivityManager.TYPE_WIFI, 0, true, state));
        // Each callback the activity registered with the ConnectivityManager hears onAvailable or
        // onLost. Idling then runs any UI work they posted, which is where the banner changes.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            if (state == NetworkInfo.State.CONNECTED) {
                callback.onAvailable(cm.getActiveNetwork());
            } else {
                callback.onLost(cm.getActiveNetwork());
            }
        }
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void networkBannerShowsWhenDisconnectedAndHidesWhenConnected() {
        WebActivity web = start(null);
        // The default network counts as connected, so the banner starts hidden.
        assertEquals(View.GONE, web.tvNet.getVisibility());
        switchNetwork(web, NetworkInfo.State.DISCONNECTED);
        assertEquals(View.VISIBLE, web.tvNet.getVisibility());
        switchNetwork(web, NetworkInfo.State.CONNECTED);
        assertEquals(View.GONE, web.tvNet.getVisibility());
    }

    @Test
    public void getAppPositionSendsTheFixAndItsAddressToThePage() throws Exception {
        // The fix carries the current time. AMapLocationClient keeps the newest last known fix of
        // the GPS and network providers, so this fix is the one chosen.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.5);
        fix.setLongitude(114.25);
        fix.setTime(System.currentTimeMillis());
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        Address address = new Address(Locale.CHINA);
        address.setLocality("武汉市");
        address.setAddressLine(0, "武汉市洪山区珞喻路1号");
        // Granted before start, so LocationManager lets the client read the last known fix.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        final WebActivity web = start(null);
        // The geocoder is a private field of the activity's mapLocationClient, read by reflection.
        // Its answer must be set on that very instance for the lookup to return this address.
        shadowOf((android.location.Geocoder) ReflectionHelpers.getField(web.mapLocationClient, "mGeocoder"))
                .setFromLocation(Collections.singletonList(address));

        // The lookup runs on its own thread and posts the result to the main thread, so the test
        // waits until the city reaches the activity.
        bridge(web).getAppPosition();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "武汉市".equals(web.mCity);
            }
        });
        assertEquals(30.5, web.mLatitude, 0);
        assertEquals(114.25, web.mLongitude, 0);
        // The page gets positionCallBack with latitude, longitude, then the city and address line
        // as quoted strings.
        assertEquals("positionCallBack(30.5,114.25,\"武汉市\",\"武汉市洪山区珞喻路1号\")", shadowOf(web.mWebView).getLastEvaluatedJavascript());
    }

    @Test
    public void grantedLocationWithoutAFixZeroesThePositionToastsAndStillCallsThePage() throws Exception {
        final WebActivity web = start(null);
        // A nonzero latitude set beforehand proves the failed lookup resets it.
        web.mLatitude = 1;
        // No fix is set up here, so the client reports a non-zero error code. The shell zeroes the
        // position and shows a toast, yet it still calls the page with zeros and empty strings.
        web.onRequestPermissionsResult(257, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(web.mWebView).getLastEvaluatedJavascript() != null;
            }
        });
        assertEquals(0.0, web.mLatitude, 0);
        assertEquals("定位异常，请检查网络及权限", ShadowToast.getTextOfLatestToast());
        assertEquals("positionCallBack(0.0,0.0,\"\",\"\")", shadowOf(web.mWebView).getLastEvaluatedJavascript());

        // A denial under the same request code opens this app's details screen in system settings.
        web.onRequestPermissionsResult(257, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(web).getNextStartedActivity().getAction());
    }

    /**
     * Registers a bare PackageInfo, enough for the package manager to report the package as
     * installed.
     */
    private static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Test
    public void openNavigationWithOneMapAppOpensItsRoute() {
        install("com.autonavi.minimap");
        WebActivity web = start(null);
        // Coordinates arrive as JSON strings. With exactly one map app installed, that app is
        // opened directly, with no chooser.
        bridge(web).openNavigation("{\"name\":\"光谷广场\",\"latitude\":\"30.51\",\"longitude\":\"114.4\"}");
        ShadowLooper.idleMainLooper();
        Intent intent = shadowOf(web).getNextStartedActivity();
        assertEquals("com.autonavi.minimap", intent.getPackage());
        assertTrue(intent.getDataString().startsWith("androidamap://route?"));
        assertTrue(intent.getDataString().contains("&dlat=30.51&dlon=114.4&dname="));
        assertEquals("光谷广场", intent.getData().getQueryParameter("dname"));
        // getQueryParameters returns every value of t, so a single-element list proves the
        // parameter appears just once.
        assertEquals("the travel way is given once", Arrays.asList("2"), intent.getData().getQueryParameters("t"));
    }

    @Test
    public void openNavigationWithSeveralMapAppsShowsAChooserAndWithNoneTheMarket() {
        install("com.baidu.BaiduMap");
        install("com.tencent.map");
        WebActivity web = start(null);
        bridge(web).openNavigation("{\"name\":\"光谷广场\",\"latitude\":\"30.51\",\"longitude\":\"114.4\"}");
        ShadowLooper.idleMainLooper();
        // Two installed map apps produce an action sheet. Picking a label opens that app with the
        // destination name and a latitude,longitude pair.
        clickSheetItem("腾讯地图");
        Intent intent = shadowOf(web).getNextStartedActivity();
        assertEquals("com.tencent.map", intent.getPackage());
        assertEquals("光谷广场", intent.getData().getQueryParameter("to"));
        assertEquals("30.51,114.4", intent.getData().getQueryParameter("tocoord"));

        // JSON that does not parse starts nothing and shows no sheet.
        bridge(web).openNavigation("not json");
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(web).getNextStartedActivity());

        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removePackage("com.baidu.BaiduMap");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removePackage("com.tencent.map");
        // Makes startActivity fail for intents that nothing resolves. With no map app left, the
        // toast asserted below is the outcome.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        bridge(web).openNavigation("{\"name\":\"光谷广场\",\"latitude\":\"30.51\",\"longitude\":\"114.4\"}");
        ShadowLooper.idleMainLooper();
        assertEquals("请到应用市场下载高德地图", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bindJpushAliasSetsAliasAndCompanyTag() {
        WebActivity web = start(null);
        ShadowLog.clear();
        // The lines asserted are what JPushInterface logs under the JPush tag: the alias with
        // sequence 1, then the accumulated tag set with sequence 2 holding the company id. Without
        // company_id, only the alias line appears.
        bridge(web).bindJpushAlias("{\"user_id\":\"1000\",\"company_id\":\"7\"}");
        assertEquals("alias[1] 1000", ShadowLog.getLogsForTag("JPush").get(0).msg);
        assertEquals("tags[2] [7]", ShadowLog.getLogsForTag("JPush").get(1).msg);
        ShadowLog.clear();
        bridge(web).bindJpushAlias("{\"user_id\":\"1001\"}");
        assertEquals(1, ShadowLog.getLogsForTag("JPush").size());
    }

    @Test
    public void statusBarShowsHidesAndTakesItsColor() {
        WebActivity web = start(null);
        // "hide" sets FLAG_FULLSCREEN on the window and "show" clears it. Each call is followed by
        // idling, so work posted to the UI thread runs before the check.
        bridge(web).showStatusBar("hide");
        ShadowLooper.idleMainLooper();
        assertTrue((web.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        bridge(web).showStatusBar("show");
        ShadowLooper.idleMainLooper();
        assertEquals(0, web.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // statusColor is parsed as a colour string, here red. With textColor "1" the
        // light-status-bar flag stays clear.
        bridge(web).setStatusBarColor("{\"statusColor\":\"#ff0000\",\"textColor\":\"1\"}");
        ShadowLooper.idleMainLooper();
        assertEquals(Color.RED, web.getWindow().getStatusBarColor());
        assertEquals(0, web.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    @Test
    public void updateAppShowsTheUpdateWhoseButtonOpensTheDownload() {
        WebActivity web = start(null);
        // isUpdate 1 shows a dialog whose message is the version and contents joined by a newline.
        // With isForce 0 the negative button stays visible.
        bridge(web).updateApp("{\"version\":\"v5.0.0\",\"title\":\"新版上线啦\",\"contents\":\"修复问题\",\"isUpdate\":1,\"isForce\":0,"
                + "\"downloadUrl\":\"http://www.download.example/app.apk\"}");
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("v5.0.0\n修复问题", ((android.widget.TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals(View.VISIBLE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        // The positive button opens the download URL as an ACTION_VIEW intent.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent intent = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://www.download.example/app.apk", intent.getDataString());
    }

    @Test
    public void updateAppForcedCannotBeCancelledAndNoUpdateShowsNothing() {
        WebActivity web = start(null);
        // isUpdate 0 shows no dialog even when isForce is 1, so getLatestDialog stays null.
        bridge(web).updateApp("{\"isUpdate\":0,\"isForce\":1}");
        ShadowLooper.idleMainLooper();
        assertNull(ShadowDialog.getLatestDialog());
        bridge(web).updateApp("{\"version\":\"v6\",\"isUpdate\":1,\"isForce\":1,\"downloadUrl\":\"http://www.download.example/a.apk\"}");
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // A forced update cannot be cancelled and hides its negative button.
        assertFalse(shadowOf((Dialog) dialog).isCancelable());
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
    }

    @Test
    public void rotatedScreenSwapsWidthAndHeight() {
        LaiDianApp app = LaiDianApp.getApplication();
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        int width = app.getResources().getDisplayMetrics().widthPixels;
        int height = app.getResources().getDisplayMetrics().heightPixels;
        // Rotating the default display by 90 degrees and re-running the private initDisplayMetrics
        // makes the app's screenWidth equal the original display height, and screenHeight equal
        // the width.
        shadowOf(wm.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        ReflectionHelpers.callInstanceMethod(app, "initDisplayMetrics");
        assertEquals(height, app.screenWidth);
        assertEquals(width, app.screenHeight);
    }
}
