package org.cocos2dx.javascript;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

// The start, not a test: Robolectric starts AppActivity as Android would, then the game's JS calls its entry points.
// The Android log (JS events and statistic events) shows on stdout. Run by the README's start command.
@RunWith(RobolectricTestRunner.class)
public class AppActivityExample {
    @Test
    public void start() throws InterruptedException {
        // Sends every Android log line to stdout as well.
        ShadowLog.stream = System.out;
        Robolectric.buildActivity(AppActivity.class).setup();
        waitForSdk();

        System.out.println("isInterstitialReady: " + AppActivity.isInterstitialReady());
        System.out.println("showInterstitial: " + AppActivity.showInterstitial());
        idle();
        System.out.println("isRewardedVideoReady: " + AppActivity.isRewardedVideoReady());
        System.out.println("showRewardedVideo: " + AppActivity.showRewardedVideo());
        idle();
    }

    // Waits, at most 5 s, for the ad SDK's initialisation (500 ms on its own thread) and its first answers
    static void waitForSdk() throws InterruptedException {
        // Polls every 10 ms, 500 times at most. The idle runs what the SDK posted to the main
        // thread, which Robolectric runs only when told.
        for (int i = 0; i < 500 && !ShadowLog.getLogsForTag("MyMopubHandler").toString().contains("_initInterstitial()"); i++) {
            Thread.sleep(10);
            idle();
        }
    }

    static void idle() {
        // Runs the tasks now due on the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
