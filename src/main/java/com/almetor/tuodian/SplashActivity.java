/*
 * Launch screen that loads VerParams.INDEX_URL into a progress web view, then after a fixed
 * 5-second delay opens WebActivity with a null argument and finishes itself. The Handler is
 * created with the main thread's looper when the activity is constructed, so handleMessage runs on
 * the UI thread.
 */
package com.almetor.tuodian;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;

import com.almetor.tuodian.bean.VerParams;
import com.almetor.tuodian.widget.ProgressWebView;

/**
 * 启动页
 */

public class SplashActivity extends Activity {


    ProgressWebView mWebView;

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Any message triggers the move; only the one delayed message sent from onCreate is
            // ever posted.
            WebActivity.launch(SplashActivity.this,null);
            finish();
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        mWebView = findViewById(R.id.webView);
        mWebView.loadUrl(VerParams.INDEX_URL);
        // The 5 * 1000 ms delay is a fixed wait that does not depend on whether the page has
        // finished loading.
        mHandler.sendEmptyMessageDelayed(0, 5 * 1000);
    }

    @Override
    protected void onDestroy() {
        // Leaving the splash early (e.g. back) cancels the pending move to WebActivity.
        mHandler.removeCallbacksAndMessages(null);
        mWebView.destroy();
        super.onDestroy();
    }

    public static void launch(Context context){
        Intent intent = new Intent(context, SplashActivity.class);
        context.startActivity(intent);
    }
}
