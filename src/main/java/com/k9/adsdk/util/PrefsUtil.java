/*
 * Stores flags and strings for the SDK. x.app() must already be set by xUtils before any call,
 * because every call opens the file from it.
 */
package com.k9.adsdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import org.xutils.x;

/**
 * One preferences file of x.app(). The value's type, Boolean or String, picks the getter and the
 * setter.
 */
public class PrefsUtil {

    private static final String NAME = "k9_adsdk";

    private static SharedPreferences prefs() {
        return x.app().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static Object get(String key, Object defaultValue) {
        if (defaultValue instanceof Boolean) {
            return prefs().getBoolean(key, (Boolean) defaultValue);
        }
        // Any default that isn't a Boolean, null included, is cast to String; any other type
        // throws ClassCastException.
        return prefs().getString(key, (String) defaultValue);
    }

    public static void put(String key, Object value) {
        SharedPreferences.Editor editor = prefs().edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            // The same rule as get: anything that isn't a Boolean must be a String or null.
            editor.putString(key, (String) value);
        }
        // apply writes to disk later but updates the in-memory values at once, so a get right
        // after sees the new value.
        editor.apply();
    }
}
