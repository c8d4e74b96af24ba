/*
 * Small static checks against the Android system: whether the current process has a given name,
 * whether a network is active, the app's version name, and whether another package appears
 * installed. AmapUtil uses isInstallByRead to choose a map app.
 */
package com.almetor.tuodian.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;

import java.io.File;
import java.util.List;

public class SystemUtil {

    /**
     * 检测当前进程是否存活
     *
     * @param context
     * @param packageName
     * @return
     */
    public static boolean isAppAlive(Context context, String packageName) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfos = activityManager.getRunningAppProcesses();
        // Only the entry for this process's own pid counts, so the answer is whether the current
        // process is named packageName, not whether another app is running.
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && packageName.equals(info.processName)) {//判断进程名称是否一致以及进程是否安存活
                return true;
            }
        }
        return false;
    }

    /**
     * 判断网络是否可用   表示网络是否可用，true表示可用，false表示不可用
     */
    public static boolean isNetworkAvailable(Context context) {
        // A null context or no active network gives false.
        if (context != null) {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (manager.getActiveNetworkInfo() != null)
                return manager.getActiveNetworkInfo().isAvailable();
        }
        return false;
    }

    /**
     * 获取App版本名称
     *
     * @param context
     * @return 当前应用的版本名称
     */
    public static String getVersionName(Context context) {
        PackageManager manager = context.getPackageManager();
        String versionName = null;
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // If the app's own package cannot be found, null is returned.
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * 通过应用数据目录是否存在判断应用是否安装
     *
     * @param packageName 包名
     */
    public static boolean isInstallByRead(String packageName) {
        // The presence of the app's data directory under /data/data is taken as installed, and no
        // PackageManager query is made.
        return new File("/data/data/" + packageName).exists();
    }


}
