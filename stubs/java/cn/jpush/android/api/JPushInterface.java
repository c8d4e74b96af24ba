/*
 * Stand-in for the JPush Android client (its push service can't be reached here): it keeps and
 * logs what it is told.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

import java.util.LinkedHashSet;
import java.util.Set;

public class JPushInterface {
    private static final String TAG = "JPush";
    private static boolean sDebug;
    private static String sAlias;
    private static final Set<String> sTags = new LinkedHashSet<>();

    public static void setDebugMode(boolean debug) {
        sDebug = debug;
    }

    public static void init(Context context) {
        log("init " + context.getPackageName());
    }

    public static void setAlias(Context context, int sequence, String alias) {
        sAlias = alias;
        log("alias[" + sequence + "] " + sAlias);
    }

    public static void addTags(Context context, int sequence, Set<String> tags) {
        sTags.addAll(tags);
        log("tags[" + sequence + "] " + sTags);
    }

    private static void log(String msg) {
        if (sDebug) {
            Log.i(TAG, msg);
        }
    }
}
