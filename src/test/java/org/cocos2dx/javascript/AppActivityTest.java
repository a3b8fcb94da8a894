/*
 * Drives AppActivity under Robolectric and checks what reaches the Android log, with the stub SDK
 * answering ad requests. MoPub calls are logged under the tag MoPub, scripts sent to the game
 * under the JS bridge tag, and statistic events under AppActivity. Most tests call start(), which
 * waits for SDK initialisation. They then move the shadow clock, cut the network or drive the
 * lifecycle. Finally they idle the main looper, so that posted ad callbacks run before the
 * assertions.
 */
package org.cocos2dx.javascript;

import static java.util.Arrays.asList;
import static org.cocos2dx.javascript.AppActivityExample.idle;
import static org.cocos2dx.javascript.AppActivityExample.waitForSdk;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

// MopubAdHandler reads Robolectric's clock here (instrumentedPackages), so that a test moves it past
// the handler's 5 s load interval instead of waiting.
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "org.cocos2dx.javascript")
public class AppActivityTest {
    /**
     * These are the two rewarded units the handler loads. The tests expect UNIT_1 to be the one
     * shown.
     */
    private static final String UNIT_1 = "YOUR_MOPUB_REWARDED_AD_UNIT_ID_1";
    private static final String UNIT_2 = "YOUR_MOPUB_REWARDED_AD_UNIT_ID_2";
    /**
     * The first %s is the log level and the second the test device. The text is "initializeSdk "
     * from the stub MoPub followed by the stub SdkConfiguration.toString, so a change to either
     * format breaks the match.
     */
    private static final String CONFIGURATION = "initializeSdk adUnitId=YOUR_MOPUB_INTERSTITIAL_AD_UNIT_ID logLevel=%s"
            + " mediationSettings=[GooglePlayServicesMediationSettingsBundle[{testDevices=%s}]]"
            + " mediatedNetworks={com.mopub.mobileads.GooglePlayServicesAdapterConfiguration={npa=1}}";

    private final Application application = RuntimeEnvironment.getApplication();
    /**
     * The controller is kept so that the lifecycle test can pause, stop, restart and destroy the
     * same activity.
     */
    private ActivityController<AppActivity> controller;

    @Before
    public void setClock() {
        // A device's clock reads far more than the 5 s load interval; Robolectric's starts near 0
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
    }

    private AppActivity start() throws InterruptedException {
        // setup() runs create, start and resume. waitForSdk then waits until the handler logs
        // _initInterstitial() under MyMopubHandler.
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        waitForSdk();
        return controller.get();
    }

    private void goOffline() {
        // With no active network, the stub AdServer answers every load with NO_CONNECTION.
        shadowOf((ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    private static void waitFiveSeconds() {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
    }

    /**
     * The messages are returned in the order they were logged, and ShadowLog keeps them until
     * ShadowLog.clear().
     */
    private static List<String> logged(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    private static List<String> js() {
        return logged("Cocos2dxJavascriptJavaBridge");
    }

    private static List<String> statistics() {
        return logged("AppActivity");
    }

    private static String rewardedEvent(String type, String adUnitId) {
        // The type and adId are wrapped in escaped double quotes. For example,
        // ("onRewardedVideoStarted", UNIT_1) gives
        // cc.game.emit('RewardedVideoAd',{type:"onRewardedVideoStarted",adId:"YOUR_MOPUB_REWARDED_AD_UNIT_ID_1"}).
        return "cc.game.emit('RewardedVideoAd',{type:\"" + type + "\",adId:\"" + adUnitId + "\"})";
    }

    @Test
    public void startRequestsTheUngrantedPermissionsAndSetsUpMoPub() throws Exception {
        // Coarse location is granted beforehand, so the single request with code 255 holds only
        // WRITE_EXTERNAL_STORAGE.
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        AppActivity activity = start();

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(255, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        // Only the first three MoPub log lines are compared, in their order.
        assertEquals(asList("setLocationAwareness TRUNCATED", "setLocationPrecision 4", "onCreate AppActivity"), logged("MoPub").subList(0, 3));
        // the launcher activity comes from the manifest
        assertEquals(AppActivity.class.getName(),
                application.getPackageManager().getLaunchIntentForPackage(application.getPackageName()).getComponent().getClassName());
    }

    @Test
    public void sdkInitialisationConfiguresMoPubThenLoadsEachAdUnit() throws Exception {
        start();

        // An app that is not debuggable gets INFO and no test device, which String.format writes
        // as "null".
        assertTrue(logged("MoPub").contains(String.format(CONFIGURATION, "INFO", "null")));
        assertTrue(statistics().containsAll(asList("Mopup_loadInterstitialAd",
                "Mopup_loadRewardedVideoAd adUnitId=" + UNIT_1, "Mopup_loadRewardedVideoAd adUnitId=" + UNIT_2)));
    }

    @Test
    public void debuggableAppInitialisesAtDebugLevelWithItsTestDevice() throws Exception {
        // The flag is set on the application's info before the activity starts, so getIsDebug sees
        // it.
        application.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        Settings.Secure.putString(application.getContentResolver(), Settings.Secure.ANDROID_ID, "test");
        start();

        // the upper-case MD5 of "test"
        assertTrue(logged("MoPub").contains(String.format(CONFIGURATION, "DEBUG", "098F6BCD4621D373CADE4E832627B4F6")));
    }

    @Test
    public void interstitialLoadsShowsAndLoadsAgainWhenClosed() throws Exception {
        start();
        // The interstitial filled during initialisation. Showing it only after the shadow clock
        // has moved keeps the show outside the handler's load interval.
        assertTrue(AppActivity.isInterstitialReady());
        waitFiveSeconds();
        assertTrue(AppActivity.showInterstitial());
        // Idling runs the stub's posted Shown and Dismissed callbacks. On the close the handler
        // loads again, which is why onAdLoaded is expected twice.
        idle();

        List<String> js = js();
        assertTrue(js.containsAll(asList("cc.game.emit('got_net_access',{type:'ok'})",
                "cc.game.emit('InterstitialAd','onAdOpened')", "cc.game.emit('InterstitialAd','onAdClosed')")));
        assertEquals(2, Collections.frequency(js, "cc.game.emit('InterstitialAd','onAdLoaded')"));
    }

    @Test
    public void rewardedVideoPlaysGrantsTheRewardAndLoadsAgainWhenClosed() throws Exception {
        start();
        assertTrue(AppActivity.isRewardedVideoReady());
        waitFiveSeconds();
        assertTrue(AppActivity.showRewardedVideo());
        // The game receives 500, while the stub reward's amount is 1, so the emitted number does
        // not come from the stub reward.
        idle();

        List<String> js = js();
        assertTrue(js.containsAll(asList(rewardedEvent("onRewardedVideoAdLoaded", UNIT_2),
                rewardedEvent("onRewardedVideoStarted", UNIT_1), "cc.game.emit('reward',500)",
                rewardedEvent("onRewardedVideoCompleted", UNIT_1), rewardedEvent("onRewardedVideoAdClosed", UNIT_1))));
        // UNIT_1 loads once at initialisation and again after its close. UNIT_2, never shown, has
        // its load event only checked as present.
        assertEquals(2, Collections.frequency(js, rewardedEvent("onRewardedVideoAdLoaded", UNIT_1)));
    }

    @Test
    public void failedLoadsTellTheGameThereIsNoNetAccess() throws Exception {
        goOffline();
        start();

        List<String> js = js();
        // one for the interstitial, one for each rewarded ad unit
        assertEquals(3, Collections.frequency(js, "cc.game.emit('no_net_access',{type:'NO_CONNECTION'})"));
        assertTrue(js.containsAll(asList("cc.game.emit('InterstitialAd','onAdFailedToLoad')",
                rewardedEvent("onRewardedVideoAdFailedToLoad", UNIT_1))));
        assertFalse(js.contains("cc.game.emit('got_net_access',{type:'ok'})"));
    }

    @Test
    public void lifecycleReachesMoPubResumeRefreshesTheInterstitialAndDestroyReleasesIt() throws Exception {
        start();
        // The log is cleared so that the assertion below sees only the lifecycle calls that
        // follow.
        ShadowLog.clear();
        controller.pause().stop().restart().resume(); // restart starts it again
        controller.get().onBackPressed();
        controller.destroy();

        // Each lifecycle step reaches MoPub exactly once, in the activity's order.
        assertEquals(asList("onPause AppActivity", "onStop AppActivity", "onRestart AppActivity", "onStart AppActivity",
                "onResume AppActivity", "onBackPressed AppActivity", "onDestroy AppActivity"), logged("MoPub"));
        assertTrue(statistics().contains("Mopup_Refresh_Interstitial"));
        assertFalse(AppActivity.isInterstitialReady()); // the game's script may still call after destroy
        assertFalse(AppActivity.showInterstitial());
        // This must not throw even though the held activity has been destroyed.
        AppActivity.loadInterstitial();
        ShadowLog.clear();
        start();
        // The first resume after create logs no refresh, so the refresh seen earlier came from the
        // resume that followed restart.
        assertFalse(statistics().contains("Mopup_Refresh_Interstitial"));
    }

    @Test
    public void bannerIsNeverCreatedSoShowAndHideAnswerFalse() throws Exception {
        start();
        assertFalse(AppActivity.showBanner());
        assertFalse(AppActivity.hideBanner());
    }

    @Test
    public void statisticEventsFromOtherThreadsAreLoggedOnTheUiThread() throws Exception {
        start();
        // This thread stands in for the engine's GL thread; the readiness statistic it triggers is
        // posted to the UI thread.
        Thread glThread = new Thread() {
            @Override
            public void run() {
                AppActivity.isRewardedVideoReady();
            }
        };
        glThread.start();
        glThread.join();

        // Nothing has been logged until the main looper runs the posted statistic.
        assertFalse(statistics().contains("Mopup_isRewardedVideoAdReady ready=true"));
        idle();
        assertTrue(statistics().contains("Mopup_isRewardedVideoAdReady ready=true"));
    }

    @Test
    public void moreThanNineNotReadyAnswersRenewTheInterstitialAndForceReloadTheRewardedVideos() throws Exception {
        // Offline, nothing loads. The failure callbacks stay queued because the main looper is not
        // idled, so every readiness check below answers false.
        goOffline();
        start();
        waitFiveSeconds();
        AppActivity.loadRewardedVideos(); // requests left unanswered
        waitFiveSeconds();
        ShadowLog.clear();

        // Nine not-ready answers of each kind are not yet enough to trigger any renewal.
        for (int i = 0; i < 9; i++) {
            assertFalse(AppActivity.isInterstitialReady());
            assertFalse(AppActivity.isRewardedVideoReady());
        }
        assertFalse(statistics().contains("Mopup_Refresh_Interstitial"));
        assertFalse(statistics().contains("Mopup_loadRewardedVideoAd_ForcedReload adUnitId=" + UNIT_1));
        // The tenth call of each kind renews and reloads the interstitial and force-reloads
        // UNIT_1.
        AppActivity.isInterstitialReady();
        AppActivity.isRewardedVideoReady();
        assertTrue(statistics().containsAll(asList("Mopup_Refresh_Interstitial", "Mopup_loadInterstitialAd",
                "Mopup_loadRewardedVideoAd_ForcedReload adUnitId=" + UNIT_1)));
    }

    @Test
    public void callsBeforeInitialisationAnswerFalse() throws Exception {
        // waitForSdk is skipped, so the handler has not finished initialising and every call below
        // answers false; a show is logged as premature.
        Robolectric.buildActivity(AppActivity.class).setup();

        assertFalse(AppActivity.showInterstitial());
        assertFalse(AppActivity.isInterstitialReady());
        assertFalse(AppActivity.isRewardedVideoReady());
        assertFalse(AppActivity.showRewardedVideo());
        assertTrue(statistics().contains("Mopup_showInterstitialAd_Premature success=false"));
        waitForSdk();
        // Once initialisation and its loads complete online, the interstitial is ready.
        assertTrue(AppActivity.isInterstitialReady());
    }
}
