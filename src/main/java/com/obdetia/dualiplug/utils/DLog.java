package com.obdetia.dualiplug.utils;

import android.util.Log;

import com.obdetia.dualiplug.BuildConfig;

/**
 * Log wrapper: debug builds log when BuildConfig.isLogEnable is set, release builds when
 * BuildConfig.isReleaseLogEnable is set.
 */
public class DLog {
    private static final String TAG = "dualiplug";

    private static boolean isEnabled() {
        return BuildConfig.DEBUG ? BuildConfig.isLogEnable : BuildConfig.isReleaseLogEnable;
    }

    public static void v(String msg) {
        v(TAG, msg);
    }

    public static void v(String tag, String msg) {
        if (isEnabled()) Log.v(tag, msg);
    }

    public static void d(String msg) {
        if (isEnabled()) Log.d(TAG, msg);
    }

    public static void i(String msg) {
        if (isEnabled()) Log.i(TAG, msg);
    }
}
