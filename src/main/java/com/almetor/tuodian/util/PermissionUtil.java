/*
 * Opens the system app-details settings screen for this app, addressed by a package URI holding
 * the activity's package name, where the user can change its permissions.
 */
package com.almetor.tuodian.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class PermissionUtil {

    /**
     * 打开本应用的系统设置页面
     */
    public static void goToPermissionPage(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }
}
