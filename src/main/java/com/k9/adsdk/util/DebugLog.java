/*
 * Debug-level logging under the same tag as LogUtil, so one logcat filter shows both.
 */
package com.k9.adsdk.util;

import android.util.Log;

public class DebugLog {

    private static final String TAG = "K9AdSdk";

    public static void log(String msg) {
        Log.d(TAG, msg);
    }
}
