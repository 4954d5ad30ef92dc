// Stand-in for the transport library's logger (com.download.log.LogCatLog): debug, warning and error lines,
// each with a text or a Throwable, written onto android.util.Log.
package com.download.log;

import android.util.Log;

public class LogCatLog {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void w(String tag, Throwable tr) {
        Log.w(tag, tr);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, Throwable tr) {
        Log.e(tag, String.valueOf(tr), tr);
    }
}
