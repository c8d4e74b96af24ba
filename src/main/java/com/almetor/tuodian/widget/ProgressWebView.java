/*
 * WebView with JavaScript, DOM storage and geolocation on, overlaying a thin progress bar at its
 * top that callers drive through progressChanged; results reach the page by calling its global
 * functions positionCallBack and imageUrlCallBack.
 */
package com.almetor.tuodian.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

import com.almetor.tuodian.bean.ImageVideoBean;
import com.google.gson.Gson;

import org.json.JSONObject;

import java.util.List;

/**
 * 带顶部进度条的WebView
 */
public class ProgressWebView extends WebView {
    private ProgressBar mProgressBar;

    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ProgressWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // Three dp in pixels, rounded: at density 2.0 that is 6.5, cast to 6.
        int height = (int) (3 * context.getResources().getDisplayMetrics().density + 0.5f);
        // WebView is an AbsoluteLayout, so these params pin the bar at 0,0 across the full width.
        mProgressBar.setLayoutParams(new AbsoluteLayout.LayoutParams(LayoutParams.MATCH_PARENT, height, 0, 0));
        addView(mProgressBar);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setGeolocationEnabled(true);
    }

    /**
     * 进度改变，100时隐藏进度条
     */
    public void progressChanged(int newProgress) {
        // Any value below 100 shows the bar again, so progress reported after a finished load
        // redisplays it.
        if (newProgress == 100) {
            mProgressBar.setVisibility(View.GONE);
        } else {
            mProgressBar.setVisibility(View.VISIBLE);
            mProgressBar.setProgress(newProgress);
        }
    }

    /**
     * 把定位结果传给页面
     */
    public void positionCallBack(double latitude, double longitude, String city, String address) {
        // JSONObject.quote turns each string into a quoted, escaped JavaScript literal; the
        // coordinates go in as Java's text form of a double.
        evaluateJavascript("positionCallBack(" + latitude + "," + longitude + "," + JSONObject.quote(city)
                + "," + JSONObject.quote(address) + ")", null);
    }

    /**
     * 把上传结果（JSON）传给页面
     */
    public void imageUrlCallBack(List<ImageVideoBean> list) {
        // The list is encoded twice: Gson makes JSON text and quote wraps that text as a string
        // literal, so the page receives a string it must parse.
        evaluateJavascript("imageUrlCallBack(" + JSONObject.quote(new Gson().toJson(list)) + ")", null);
    }
}
