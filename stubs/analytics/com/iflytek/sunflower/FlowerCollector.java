// Stand-in for the analytics SDK (not served by any registry here): the seven static calls AppUtils makes,
// written to the log instead of being sent anywhere. Built with the app.
package com.iflytek.sunflower;

import android.content.Context;
import android.util.Log;

public final class FlowerCollector {
    private static final String TAG = "FlowerCollector";

    public static void openPageMode(boolean enabled) {
        Log.d(TAG, "openPageMode " + enabled);
    }

    public static void setCaptureUncaughtException(boolean enabled) {
        Log.d(TAG, "setCaptureUncaughtException " + enabled);
    }

    public static void onPageStart(String page) {
        Log.d(TAG, "onPageStart " + page);
    }

    public static void onPageEnd(String page) {
        Log.d(TAG, "onPageEnd " + page);
    }

    public static void onResume(Context context) {
        Log.d(TAG, "onResume");
    }

    public static void onPause(Context context) {
        Log.d(TAG, "onPause");
    }

    public static void onEvent(Context context, String id) {
        Log.d(TAG, "onEvent " + id);
    }
}
