/*
 * Static app and device identifiers that WebActivity appends to the user agent, plus the index
 * page address.
 */
package com.almetor.tuodian.bean;

import android.os.Build;

public class VerParams {

    public static boolean isDebug= false;

    public static String APP_NAME = "laidian";
    /**
     * Evaluated once when the class initializes; changing isDebug later leaves this URL as it was.
     */
    public static String INDEX_URL = isDebug ? "http://h5-dev.webapp.example/" : "https://h5.webapp.example/";
    public static String OS_VERSION = Build.VERSION.RELEASE;            //安卓版本
    public static String DEVNAME = Build.MANUFACTURER;
    public static String PTYPE = Build.MODEL;
    public static final String PLATFORM = "Android";

    public static String REGID = "RegistrationId";

}
