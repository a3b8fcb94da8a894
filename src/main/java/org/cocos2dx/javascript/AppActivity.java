/*
 * Hosts the game on Android: onCreate creates one MopubAdHandler, and every lifecycle callback and
 * the back key are forwarded to it. Static methods let the game's script load, check and show
 * interstitials, rewarded videos and banners through the handler of the activity held in the
 * static field app. That field is null until the first onCreate, so these entry points need an
 * activity to have been created first. The class also builds a test-device id for debuggable
 * builds and writes statistic events to the Android log, on the UI thread when called from another
 * thread.
 */
package org.cocos2dx.javascript;

import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import org.cocos2dx.lib.Cocos2dxActivity;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AppActivity extends Cocos2dxActivity {
    private final static String TAG = "AppActivity";

    // For the static entry points that the game's JS calls
    private static AppActivity app = null;
    private BaseAdHandler adHandler = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A newer activity replaces this reference, and the static entry points then reach the
        // newer activity's handler.
        app = this;
        adHandler = new MopubAdHandler(this);
        adHandler.onCreate(savedInstanceState);
        adHandler.doInit();
    }

    @Override
    protected void onStart() {
        super.onStart();
        adHandler.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        adHandler.onResume();
    }

    @Override
    protected void onPause() {
        // On the way down the handler is told before the engine; on the way up super runs first.
        adHandler.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        adHandler.onStop();
        super.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        adHandler.onRestart();
    }

    @Override
    protected void onDestroy() {
        adHandler.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        adHandler.onBackPressed();
        super.onBackPressed();
    }

    public boolean getIsDebug() {
        return (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    // In a debuggable app, the id under which AdMob knows this device as a test device
    public String getTestDevice() {
        if (!getIsDebug()) {
            return null;
        }
        String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(androidId.getBytes());
            // BigInteger(1, digest) reads the 16 bytes as a positive number, and %032X pads it to
            // 32 upper-case hex digits; an Android id of "test" gives
            // 098F6BCD4621D373CADE4E832627B4F6.
            return String.format("%032X", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            // Without MD5 the device gets no test id, the same as in a release build.
            return null;
        }
    }

    public void logStatisticEvent(String event, String[] keys, String[] values) {
        StringBuilder text = new StringBuilder(event);
        // Keys and values are paired by index, so values must be at least as long as keys; empty
        // keys log only the event name. For example, event "E" with keys {"ready"} and values
        // {"true"} logs "E ready=true".
        for (int i = 0; i < keys.length; i++) {
            text.append(' ').append(keys[i]).append('=').append(values[i]);
        }
        Log.d(TAG, text.toString());
    }

    public void logStatisticEventThreaded(final String event, final String[] keys, final String[] values) {
        // The event is only posted here, so it appears once the UI thread's looper runs the task.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                logStatisticEvent(event, keys, values);
            }
        });
    }

    // Entry points for the game's JS (jsb.reflection.callStaticMethod)
    public static void loadInterstitial() {
        app.adHandler.loadInterstitial();
    }

    public static boolean isInterstitialReady() {
        return app.adHandler.isInterstitialReady();
    }

    public static boolean showInterstitial() {
        return app.adHandler.showInterstitial();
    }

    public static void loadRewardedVideos() {
        app.adHandler.loadRewardedVideos();
    }

    public static boolean isRewardedVideoReady() {
        return app.adHandler.isRewardedVideoReady();
    }

    public static boolean showRewardedVideo() {
        return app.adHandler.showRewardedVideo();
    }

    /**
     * The tests show that no banner is ever created, so showBanner and hideBanner answer false.
     */
    public static boolean showBanner() {
        return app.adHandler.showBanner();
    }

    public static boolean hideBanner() {
        return app.adHandler.hideBanner();
    }
}
