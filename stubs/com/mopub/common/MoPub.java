// Stand-in for the MoPub ad SDK's entry (its servers can't be reached from here): it logs each call
// and posts the end of initialisation to the main thread; the ads come from the stand-in network in com.mopub.mobileads.
package com.mopub.common;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.mopub.mobileads.MoPubRewardedVideos;

public class MoPub {
    private static final String TAG = "MoPub";

    public enum LocationAwareness { TRUNCATED }

    public static void setLocationAwareness(LocationAwareness locationAwareness) {
        Log.d(TAG, "setLocationAwareness " + locationAwareness);
    }

    public static void setLocationPrecision(int precision) {
        Log.d(TAG, "setLocationPrecision " + precision);
    }

    /**
     * Unlike the MoPub SDK, which does real initialisation work, this stub only logs the
     * configuration and posts the listener's callback to the main looper.
     */
    public static void initializeSdk(Context context, SdkConfiguration configuration, final SdkInitializationListener listener) {
        MoPubRewardedVideos.initialize(context);
        Log.i(TAG, "initializeSdk " + configuration);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onInitializationFinished();
            }
        });
    }

    public static void onCreate(Activity activity) { log("onCreate", activity); }
    public static void onStart(Activity activity) { log("onStart", activity); }
    public static void onResume(Activity activity) { log("onResume", activity); }
    public static void onPause(Activity activity) { log("onPause", activity); }
    public static void onStop(Activity activity) { log("onStop", activity); }
    public static void onRestart(Activity activity) { log("onRestart", activity); }
    public static void onDestroy(Activity activity) { log("onDestroy", activity); }
    public static void onBackPressed(Activity activity) { log("onBackPressed", activity); }

    private static void log(String event, Activity activity) {
        Log.d(TAG, event + " " + activity.getClass().getSimpleName());
    }
}
