/*
 * Info and error logging under the same tag as DebugLog.
 */
package com.k9.adsdk.util;

import android.util.Log;

public class LogUtil {

    private static final String TAG = "K9AdSdk";

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }
}
