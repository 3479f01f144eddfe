/*
 * Logs the app's package name and versionName at debug level. A failed package lookup is logged
 * instead of thrown, so init never fails.
 */
package com.k9.adsdk.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class AppInfoUtil {

    public static void init(Context context) {
        try {
            // Flags of 0 ask for no extra data; only versionName is read.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            DebugLog.log("包名：" + context.getPackageName() + " 版本：" + info.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            DebugLog.log("AppInfo：" + e);
        }
    }
}
