/*
 * Reads and writes boolean settings in a private preferences file named after the app's package.
 * setBool() saves with apply(), so the file is written in the background, while getBool() already
 * sees the new value.
 */
package com.obdetia.dualiplug.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Boolean settings kept in the app's SharedPreferences.
 */
public class SharedPrefHelper {
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public static boolean getBool(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static void setBool(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }
}
