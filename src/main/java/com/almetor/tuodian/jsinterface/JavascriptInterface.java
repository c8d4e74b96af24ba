/*
 * Bridges a WebView page to the hosting BaseActivity: each @JavascriptInterface method takes a
 * string, often JSON, from page script and forwards it to activity methods, the location client or
 * JPush. WebView runs bridge calls off the UI thread, so methods that touch dialogs or views post
 * their work with runOnUiThread. getAppPosition and bindJpushAlias call straight through instead.
 * In the JSON-taking methods, parse failures are caught and printed rather than thrown back to the
 * page.
 */
package com.almetor.tuodian.jsinterface;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.almetor.tuodian.BaseActivity;
import com.almetor.tuodian.bean.VersionCheck;
import com.almetor.tuodian.util.LogUtil;
import com.google.gson.Gson;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

/**
 * Js接口类
 */
public class JavascriptInterface {
    /**
     * Every bridge method depends on this activity, which is held for the object's whole life.
     */
    private BaseActivity mActivity;

    public JavascriptInterface(BaseActivity activity) {
        mActivity = activity;
    }

    /**
     * 显示选择对话框
     */
    @android.webkit.JavascriptInterface
    public void openSelector(final String param) {
        // The raw string is passed on unparsed, and its format is up to showActionSheetDialog.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogUtil.d("值：" + param);
                mActivity.showActionSheetDialog(param);
            }
        });
    }

    /**
     * 获取App坐标
     */
    @android.webkit.JavascriptInterface
    public void getAppPosition() {
        LogUtil.d("getAppPosition");
        // Runs on the bridge thread and returns nothing to the page, so any location result must
        // reach the page another way.
        mActivity.mapLocationClient.startLocation();
    }


    @android.webkit.JavascriptInterface
    public void updateApp(final String appContent) {
        LogUtil.d("updateApp");
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // appContent must be JSON for VersionCheck; a malformed or empty string lands
                    // in the catch below, and no dialog appears.
                    final VersionCheck versionCheck = new Gson().fromJson(appContent, VersionCheck.class);
                    if (!versionCheck.isUpdate())
                        return;
                    AlertDialog.Builder builder = new AlertDialog.Builder(mActivity)
                            .setTitle(versionCheck.getTitle())
                            .setMessage(versionCheck.getVersion() + "\n" + versionCheck.getContents())
                            .setCancelable(!versionCheck.isForce())
                            .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Hands the download URL to any app that handles ACTION_VIEW,
                                    // typically a browser.
                                    mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(versionCheck.getDownloadUrl())));
                                }
                            });
                    if (!versionCheck.isForce())
                        builder.setNegativeButton("以后再说", null);
                    builder.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 打开地图导航
     *
     * @param args name：目的地指名称,latitude:纬度，longitude：经度
     */
    @android.webkit.JavascriptInterface
    public void openNavigation(final String args) {
        LogUtil.d("openNavigation");
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject json = new JSONObject(args);
                    // optString gives an empty string for missing keys, so a request without
                    // coordinates still reaches showNavigationDialog.
                    mActivity.showNavigationDialog(json.optString("name"), json.optString("latitude"), json.optString("longitude"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 绑定Jpush别名
     *
     * @param param {"user_id":"1000","company_id":"1"}
     */
    @android.webkit.JavascriptInterface
    public void bindJpushAlias(String param) {
        try {
            JSONObject json = new JSONObject(param);
            // The numbers 1 and 2 are JPush sequence ids that tell the alias call apart from the
            // tag call in JPush's result callbacks.
            JPushInterface.setAlias(mActivity, 1, json.optString("user_id"));

            String companyId = json.optString("company_id");//推送标签为：公司id
            // A missing or empty company_id adds no tag, but the alias is still set.
            if (!TextUtils.isEmpty(companyId)) {
                Set<String> set = new HashSet<>();
                set.add(companyId);
                JPushInterface.addTags(mActivity, 2, set);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取输入框高度
     */
    @android.webkit.JavascriptInterface
    public void getInputHeightCallBack() {

    }

    /**
     * 显示或者隐藏顶部动态条
     */
    @android.webkit.JavascriptInterface
    public void showStatusBar(final String status) {
        LogUtil.d("showStatusBar");
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // status is passed on unparsed to statusBar.
                mActivity.statusBar(status);
            }
        });
    }

    /**
     * 设置顶部动态条颜色
     *
     * @param args "statusColor":"red","textColor":"white"
     */
    @android.webkit.JavascriptInterface
    public void setStatusBarColor(final String args) {
        LogUtil.d("showStatusBar");
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject json = new JSONObject(args);
                    // Colors stay as strings such as "red" and "white", and turning them into
                    // colors is up to setStatusBarColor.
                    mActivity.setStatusBarColor(json.optString("statusColor"), json.optString("textColor"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
