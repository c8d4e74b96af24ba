/*
 * Hosts the app's H5 site in a ProgressWebView behind a splash screen and connects it to native
 * location, permission and media-upload features. onCreate wires the JavaScript bridge and both
 * clients, asks for any missing phone-state and coarse-location permissions, tags the user agent
 * with device details, and loads either the index page or, when isDebug is set, a bundled asset
 * page. The first onPageFinished starts location and runs the splash fade-out, and the end of that
 * fade-out loads the optional ad URL passed through launch. Picked media arrive in
 * onActivityResult and become tagged local paths for uploadFiles. The upload-success callback
 * turns the returned URLs into beans and hands them to the page, while inherited location and
 * connectivity hooks update the page or the network banner.
 */
package com.almetor.tuodian;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.http.SslError;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cjt2325.cameralibrary.util.FileUtil;
import com.almetor.tuodian.bean.ImageVideoBean;
import com.almetor.tuodian.bean.VerParams;
import com.almetor.tuodian.jsinterface.JavascriptInterface;
import com.almetor.tuodian.util.LogUtil;
import com.almetor.tuodian.util.SystemUtil;
import com.almetor.tuodian.widget.ProgressWebView;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.PictureFileUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class WebActivity extends BaseActivity {

    /**
     * Intent extra key under which launch stores the ad URL that onCreate reads back into mAdUrl.
     */
    public static final String URL = "url";
    /**
     * Null when the intent carries no such extra; it is loaded only after the splash finishes, and
     * only if it starts with "http".
     */
    private String mAdUrl = null;

    ProgressWebView mWebView;
    FrameLayout mSplashScreen;
    TextView tvNet;
    /**
     * Cleared on the first onPageFinished so location start-up and the splash exit run once, not
     * again for the ad page or later navigation.
     */
    private boolean mFirstLoad = true;  //是否第一次加载

    /**
     * Holds only the permissions not yet granted, so the request in onCreate never asks again for
     * one already held.
     */
    private List<String> permissionList = new ArrayList<>();

    /**
     * When true, onCreate renders the bundled test.html instead of the index URL.
     */
    private boolean isDebug= false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);



        mSplashScreen = findViewById(R.id.rl_splash);
        mWebView = findViewById(R.id.webView);
        tvNet = findViewById(R.id.tv_net);
        // The inherited location client is given the WebView here, while startLocation is held
        // back until the first page has finished.
        mapLocationClient.startAssistantLocation(mWebView);
        // Page scripts reach the native bridge as window.local_obj.
        mWebView.addJavascriptInterface(new JavascriptInterface(this), "local_obj");
        mWebView.setWebChromeClient(mChromeClient);
        mWebView.setWebViewClient(mWebViewClient);
        mWebView.requestFocus();
        mWebView.requestFocus(View.FOCUS_DOWN);

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.READ_PHONE_STATE);
        }
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        // If both permissions are already granted the list is empty and no dialog is shown.
        if (permissionList.size() > 0) {
            ActivityCompat.requestPermissions(this, permissionList.toArray(new String[permissionList.size()]), LOCATION_CODE);
        }

        String agent = mWebView.getSettings().getUserAgentString();

        // The base agent gets an "@"-delimited suffix of comma-separated fields, e.g. base +
        // "@laidian,Android,<manufacturer>,<model>,<release>,1080,1920@" on a 1080x1920 screen,
        // which the page can parse for app and device details.
        StringBuilder user_agent = new StringBuilder(agent);
        user_agent.append("@").append(VerParams.APP_NAME)
                .append(",").append("Android")
                .append(",").append(VerParams.DEVNAME)
                .append(",").append(VerParams.PTYPE)
                .append(",").append(VerParams.OS_VERSION)
                .append(",").append(LaiDianApp.getApplication().screenWidth)
                .append(",").append(LaiDianApp.getApplication().screenHeight)
                .append("@");
        LogUtil.d(user_agent.toString());
        mWebView.getSettings().setUserAgentString(user_agent.toString());

        mAdUrl = getIntent().getStringExtra(URL);

        if(isDebug){
            //加载assets目录下的html文件

            try {

                InputStream inputStream = getAssets().open("test.html");
                int size = inputStream.available();

                byte[] buffer = new byte[size];
                inputStream.read(buffer);
                inputStream.close();

                String str = new String(buffer, "utf-8");
                mWebView.loadDataWithBaseURL("", str, "text/html", "UTF-8", "");

            } catch (IOException e) {
                e.printStackTrace();
            }
        }else {
            // Without a network nothing is loaded, so onPageFinished never fires and the splash
            // stays up; netWorkChange in this class only toggles the banner and does not reload.
            if (SystemUtil.isNetworkAvailable(this)) {
               mWebView.loadUrl(VerParams.INDEX_URL);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        mWebView.removeAllViews();
        mWebView.destroy();

    }

    @Override
    public void onBackPressed() {
        // Back walks the WebView history first; at the first page the task is sent to the
        // background instead of the activity finishing (with false this takes effect only when
        // this activity is the task's root).
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            moveTaskToBack(false);
        }
    }

    /**
     * Shows the no-network banner while disconnected and hides it on reconnect.
     */
    @Override
    protected void netWorkChange(boolean isConnect) {
        if (isConnect) {
            tvNet.setVisibility(View.GONE);
        } else {
            tvNet.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void locationRefresh() {
        // Pushes the inherited latitude, longitude, city and address fields into the page.
        mWebView.positionCallBack(mLatitude, mLongitude, mCity, mAddress);
    }

    /*
    * 局部WebView加载完成后，加载启动页消失的动画
    * */
    private void delayShowWeb() {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.splash_out);
        mSplashScreen.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The splash is hidden and the status bar shown before the ad URL loads, so the ad
                // page is pushed after the index page and Back returns to it.
                mSplashScreen.setVisibility(View.GONE);
                statusBar("show");
                // Null, empty or non-"http" values leave the index page showing.
                if (mAdUrl != null && mAdUrl.startsWith("http")) mWebView.loadUrl(mAdUrl);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    private WebViewClient mWebViewClient = new WebViewClient() {
        /*
        HTTP/HTTPS连接在当前WebView中加载，其他连接交给系统处理
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            //如果连接为HTTP或者HTTPS
            if (url.startsWith("http://") || url.startsWith("https://")) {
                //可以去加载连接
                view.loadUrl(url);
                // Returning true after loadUrl keeps HTTP/HTTPS navigation in this WebView;
                // returning false for other schemes leaves them to the WebView's default handling.
                return true;
            }
            return false;
        }

        /*
        开始加载WEB页面
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        /*
        完成加载WEB页面
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            LogUtil.d("加载完成");
            if (mFirstLoad) {
                // Location starts only after the first page has finished, so positions arrive at a
                // loaded page through locationRefresh.
                mapLocationClient.startLocation();
                mFirstLoad = false;
                delayShowWeb();
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            LogUtil.d("证书错误");
            // Cancelling aborts the load on any certificate error, so a page with an invalid
            // certificate is not shown.
            handler.cancel();
        }
    };

    private WebChromeClient mChromeClient = new WebChromeClient() {
        /*
        progressbar的改变
         */
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Feeds load progress to the ProgressWebView's own indicator before default handling.
            mWebView.progressChanged(newProgress);
            super.onProgressChanged(view, newProgress);
        }

        /*
        alert对话框
         */
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            return super.onJsAlert(view, url, message, result);
        }

        /*
        得到WEB标题
         */
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }

        /*
        WebView获取定位权限（仅限本应用H5站点）
         */
        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            // Grants geolocation only when the requesting origin plus "/" is a prefix of
            // INDEX_URL, that is the same scheme, host and port as the index page; any other
            // origin gets false. The false third argument means the choice is not remembered, so
            // the prompt comes back on later requests.
            callback.invoke(origin, VerParams.INDEX_URL.startsWith(origin + "/"), false);
            super.onGeolocationPermissionsShowPrompt(origin, callback);
        }
    };

    /*
    启动Activity
    fromActivity    当前所在Activity
    adUrl           广告跳转Url
     */
    public static void launch(Context fromActivity, String adUrl) {
        // adUrl may be null; then no ad page is loaded after the splash.
        Intent intent = new Intent(fromActivity, WebActivity.class);
        intent.putExtra(URL, adUrl);
        fromActivity.startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for request code 188 with RESULT_OK are handled; cancelled picks are
        // ignored.
        if (resultCode == RESULT_OK && requestCode == 188) {
            // 图片选择结果回调
            selectList = PictureSelector.obtainMultipleResult(data);
            List<String> strings = new ArrayList<>();
            int i = 0;
            // i counts every selected item, including ones that are neither video nor image, so
            // each tag equals the item's index in selectList.
            for (LocalMedia localMedia : selectList) {
                String mimeType = localMedia.getPictureType();
                // A video yields two entries with the same tag: e.g. item 2 at /x/v.mp4 gives
                // "/x/v.mp4key2key" plus the thumbnail path followed by "key2key".
                if (mimeType.contains("video")) {
                    String fileName = "dianchi";
                    // A MINI_KIND thumbnail frame of the video is written through
                    // FileUtil.saveBitmap under the name "dianchi", and the returned path is used.
                    String savePath = FileUtil.saveBitmap(null, fileName, ThumbnailUtils.createVideoThumbnail(localMedia.getPath(),
                            MediaStore.Images.Thumbnails.MINI_KIND));
                    //拼接视频文件路径  key + sequence + key
                    strings.add(localMedia.getPath() + "key" + i + "key");
                    //拼接预览图文件路径  key + sequence + key
                    strings.add(savePath + "key" + i + "key");
                } else if (mimeType.contains("image")) {
                    // Images carry no tag; the compressed copy is preferred when the picker
                    // produced one.
                    if (localMedia.isCompressed()) {
                        strings.add(localMedia.getCompressPath());
                    } else {
                        strings.add(localMedia.getPath());
                    }
                }
                i++;
            }

            // Cleared so a later pick starts from an empty list.
            selectList.clear();
            // Nothing is uploaded when no item was an image or a video.
            if (strings.size() > 0) {
                uploadFiles(strings);       //图片上传
            }
        }
    }

    @Override
    protected void onUpdate2QiNiuSuccessful(List<String> fileUrls, String time, String address) {
        // Sorts the uploaded URLs: plain images become beans at once, and videos are paired with
        // their tagged companion entries.
        List<ImageVideoBean> imageVideoBeanList = new ArrayList<>();
        List<String> uriList = new ArrayList<>();
        List<String> keyList = new ArrayList<>();
        for (String url : fileUrls) {
            // URLs ending in ".mp4" are held for pairing, other URLs containing "key" are held as
            // companions, and everything else becomes an image bean with an empty second field.
            if (url.endsWith(".mp4")) {
                uriList.add(url);
                continue;
            } else if (url.contains("key")) {
                keyList.add(url);
                continue;
            }
            // Location is passed as "latitude,longitude", e.g. "31.2,121.5".
            ImageVideoBean imageVideoBean = new ImageVideoBean(url, "", time, address, mLatitude + "," + mLongitude);
            imageVideoBeanList.add(imageVideoBean);
        }
        for (int i = 0; i < uriList.size(); i++) {
            // split("key")[0] keeps the text before the first "key"; e.g. a companion
            // "a/v1.mp4key0key" reduces to "a/v1.mp4", which matches a video URL ending in
            // "v1.mp4". A companion that starts with "key" reduces to "" and matches any video.
            String uri = uriList.get(i).split("key")[0];
            for (int j = 0; j < keyList.size(); j++) {
                String key = keyList.get(j).split("key")[0];
                if (uri.endsWith(key)) {
                    ImageVideoBean imageVideoBean = new ImageVideoBean(
                            uriList.get(i),
                            keyList.get(j),
                            time,
                            address,
                            mLatitude + "," + mLongitude);
                    imageVideoBeanList.add(imageVideoBean);
                    // Only the first matching companion is used; a video with no match produces no
                    // bean.
                    break;
                }
            }
        }
        // The list holds images first, then matched videos in upload order.
        mWebView.imageUrlCallBack(imageVideoBeanList);
        // The picker's cache files are deleted only after the page has received the results.
        PictureFileUtils.deleteCacheDirFile(this);
    }
}
