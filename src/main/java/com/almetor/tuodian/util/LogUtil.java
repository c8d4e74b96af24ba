/*
 * Gates Android logcat output behind three static switches, and can also append timestamped lines
 * to a daily file. The master switch log starts off, so nothing reaches logcat until openLog is
 * called. logDebug and logInfo start on and can only be turned off, filtering the d and i
 * overloads separately. writeLog ignores all three switches and works only after setLogDir.
 */
package com.almetor.tuodian.util;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 调试信息输出
 */
public class LogUtil {
    private static final String TAG = "debug";
    /**
     * Master switch; every d and i overload needs it together with its own level flag.
     */
    private static boolean log = false;
    private static boolean logInfo = true;
    private static boolean logDebug = true;
    private static File logDir;

    public static void openLog() {
        // No method turns log back off, so once opened, output stays on while the class is loaded.
        LogUtil.log = true;
    }

    public static void closeDebug() {
        LogUtil.logDebug = false;
    }

    public static void closeInfo() {
        LogUtil.logInfo = false;
    }

    public static void d(String tag, String msg) {
        // Null strings are dropped silently; the numeric and boolean overloads need no such check
        // because String.valueOf always yields text.
        if (msg == null)
            return;
        if (log && logDebug) {
            Log.d(tag, msg);
        }
    }

    public static void d(String msg) {
        if (msg == null)
            return;
        if (log && logDebug) {
            Log.d(TAG, msg);
        }
    }

    public static void d(String tag, int num) {
        if (log && logDebug) {
            Log.d(tag, String.valueOf(num));
        }
    }

    public static void d(int num) {
        if (log && logDebug) {
            Log.d(TAG, String.valueOf(num));
        }
    }

    public static void d(String tag, long num) {
        if (log && logDebug) {
            Log.d(tag, String.valueOf(num));
        }
    }

    public static void d(long num) {
        if (log && logDebug) {
            Log.d(TAG, String.valueOf(num));
        }
    }

    public static void d(String tag, boolean b) {
        if (log && logDebug) {
            Log.d(tag, String.valueOf(b));
        }
    }

    public static void d(boolean b) {
        if (log && logDebug) {
            Log.d(TAG, String.valueOf(b));
        }
    }

    public static void i(String tag, String msg) {
        if (msg == null)

            return;
        if (log && logInfo) {
            Log.i(tag, msg);
        }
    }

    public static void i(String msg) {
        if (msg == null)
            return;
        if (log && logInfo) {
            Log.i(TAG, msg);
        }
    }

    public static void i(String tag, int num) {
        if (log && logInfo) {
            Log.i(tag, String.valueOf(num));
        }
    }

    public static void i(int num) {
        if (log && logInfo) {
            Log.i(TAG, String.valueOf(num));
        }
    }

    public static void i(String tag, long num) {
        if (log && logInfo) {
            Log.i(tag, String.valueOf(num));
        }
    }

    public static void i(long num) {
        if (log && logInfo) {
            Log.i(TAG, String.valueOf(num));
        }
    }

    public static void i(String tag, boolean b) {
        if (log && logInfo) {
            Log.i(tag, String.valueOf(b));
        }
    }

    public static void i(boolean b) {
        if (log && logInfo) {
            Log.i(TAG, String.valueOf(b));
        }
    }

    public static void setLogDir(File dir) {
        logDir = dir;
    }

    public static void writeLog(String msg) {
        // Without a directory the message is discarded.
        if (logDir == null)
            return;
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = new Date();
            // One file per calendar day, named by the date in the default time zone; FileWriter in
            // append mode keeps earlier lines of that day.
            File file = new File(logDir, dateFormat.format(date) + ".log");

            FileWriter fw = null;
            try {
                fw = new FileWriter(file, true);
                // Each line is "yyyy-MM-dd HH:mm:ss msg" and ends in CRLF.
                fw.write(format.format(date) + " " + msg + "\r\n");

            } catch (IOException e) {
                e.printStackTrace();

            } finally {
                // The writer is closed even when the write fails, and a close failure is only
                // printed.
                if (fw != null) {
                    try {
                        fw.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Splits long messages because logcat truncates long entries: 9000 characters print as three
     * lines of 4000, 4000 and 1000, each prefixed with the class's simple name.
     */
    public static void d(Class cls, String msg) {
        if (msg == null)
            return;
        if (log && logDebug) {
            // 按每段最多4000个字符分段输出
            int end;
            for (int start = 0; start < msg.length(); start = end) {
                end = start + 4000;
                // When 4000 or fewer characters remain, the last chunk is taken with
                // substring(start), which keeps the end index within the string.
                String logContent = msg.length() <= end ? msg.substring(start) : msg.substring(start, end);
                Log.d(TAG, cls.getSimpleName() + "—>" + logContent);
            }
        }
    }

    public static void i(Class cls, String msg) {
        // There is no null check or chunking here: a null msg prints as "null", and long messages
        // are not split.
        if (log && logInfo) {
            Log.i(TAG, cls.getSimpleName() + "—>" + msg);
        }
    }
}
