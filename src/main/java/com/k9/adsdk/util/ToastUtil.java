/*
 * Shows toasts on the application context, so no activity is needed; errors stay on screen longer.
 */
package com.k9.adsdk.util;

import android.widget.Toast;

import org.xutils.x;

public class ToastUtil {

    public static void show(String msg) {
        Toast.makeText(x.app(), msg, Toast.LENGTH_SHORT).show();
    }

    public static void showError(String msg) {
        Toast.makeText(x.app(), msg, Toast.LENGTH_LONG).show();
    }
}
