/*
 * Application object that installs MultiDex, turns on logging, starts JPush in debug mode and logs
 * the stored registration id, then keeps a static reference to itself and records
 * portrait-oriented screen size once at startup. getApplication returns null until onCreate has
 * run.
 */
package com.almetor.tuodian;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.WindowManager;

import cn.jpush.android.api.JPushInterface;

import com.almetor.tuodian.bean.VerParams;
import com.almetor.tuodian.util.LogUtil;
import com.almetor.tuodian.util.SPUtils;

public class LaiDianApp extends Application {
    private static LaiDianApp mApplication;
    public int screenWidth;
    public int screenHeight;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed in attachBaseContext, before onCreate, so classes in secondary dex files can
        // load once app code runs.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.openLog();
        LogUtil.i("应用启动");

        JPushInterface.setDebugMode(true);      // 设置开启日志,发布时请关闭日志
        JPushInterface.init(this);            // 初始化 JPush
        LogUtil.i("RegId:" + SPUtils.get(this, VerParams.REGID, ""));
        mApplication = this;
        initDisplayMetrics();
    }

    public static LaiDianApp getApplication() {
        return mApplication;
    }

    private void initDisplayMetrics() {
        WindowManager windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        int rotation = windowManager.getDefaultDisplay().getRotation();
        DisplayMetrics dm = getApplicationContext().getResources().getDisplayMetrics();
        // Any rotation other than ROTATION_0 swaps the two: heightPixels is read as the width and
        // widthPixels as the height.
        screenWidth = rotation == Surface.ROTATION_0 ? dm.widthPixels : dm.heightPixels;
        screenHeight = rotation == Surface.ROTATION_0 ? dm.heightPixels : dm.widthPixels;
    }
}
