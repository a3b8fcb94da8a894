/*
 * Drives MoPub interstitial and rewarded video ads for a Cocos2d-x JavaScript game. It forwards
 * the activity lifecycle to the MoPub SDK and initializes the SDK in doInit; once initialization
 * finishes, it builds one interstitial and one listener shared by every rewarded ad unit. Load
 * requests are rate-limited per ad unit with static loading flags, request times and not-ready
 * counters, and repeated polls that find no ad force a fresh load. SDK callbacks report results to
 * the game by evaluating cc.game.emit scripts through runOnGLThread and log statistics through the
 * activity, while loading, showing and rebuilding are mostly posted to the UI thread.
 */
package org.cocos2dx.javascript;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;

import com.mopub.common.MoPub;
import com.mopub.common.MoPubReward;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.common.logging.MoPubLog;
import com.mopub.common.util.DeviceUtils;
import com.mopub.mobileads.GooglePlayServicesAdapterConfiguration;
import com.mopub.mobileads.GooglePlayServicesRewardedVideo;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubRewardedVideoListener;
import com.mopub.mobileads.MoPubRewardedVideos;
import com.mopub.mobileads.MoPubView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

/**
 * Acts as its own interstitial listener, so this instance receives the load, fail, show, click and
 * dismiss callbacks for whichever interstitial is current.
 */
class MopubAdHandler extends BaseAdHandler implements MoPubInterstitial.InterstitialAdListener {
    private final static String TAG = "MyMopubHandler";

    private static String unusedAdUnitId = "bbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbb";
    /**
     * Also passed to the SdkConfiguration builder in doInit as the ad unit used to initialize the
     * SDK.
     */
    private static String interstitialAdUnitId = "YOUR_MOPUB_INTERSTITIAL_AD_UNIT_ID";
    /**
     * Order matters: readiness checks and showRewardedVideo pick the first unit in this order that
     * has an ad, and the per-unit arrays below are indexed in parallel with it.
     */
    private static String[] rewardedAdUnitIds = {
            "YOUR_MOPUB_REWARDED_AD_UNIT_ID_1",
            "YOUR_MOPUB_REWARDED_AD_UNIT_ID_2",
    };

    /**
     * Set to this instance in the constructor and handed to each newly created interstitial.
     */
    private MopubAdHandler interstitialListener = null;
    private AppActivity activity = null;
    /**
     * Runtime permissions checked in onCreate; the static initializer fills the list once.
     */
    private static final List<String> permissions = new ArrayList<>();

    /**
     * These statics outlive any single handler instance, so a new handler sees the ads, flags and
     * counters left by a previous one.
     */
    private static MoPubView bannerView = null;
    private static View bannerContainer = null;
    private static MoPubInterstitial interstitial = null;
    private static MoPubRewardedVideoListener rewardedVideoListener = null;

    /**
     * Counts consecutive isInterstitialReady calls that found no ad; once it exceeds
     * maxNotReadyCount, the interstitial is rebuilt.
     */
    private static int interstitialNotReadyCount = 0;
    /**
     * Cleared when a new init listener is created and set 500 ms after the SDK reports
     * initialization finished; every load, ready and rewarded show path returns early while it is
     * false.
     */
    private static boolean sdkInitialized = false;
    /**
     * Per-unit state, indexed like rewardedAdUnitIds: consecutive not-ready polls, whether a load
     * is in flight, and the wall-clock time of the last load request, where 0 means never.
     */
    private static int[] rewardedNotReadyCounts = new int[rewardedAdUnitIds.length];
    private static boolean[] rewardedLoading = new boolean[rewardedAdUnitIds.length];
    private static long[] rewardedLoadTimes = new long[rewardedAdUnitIds.length];
    private static boolean interstitialLoading = false;
    private static long interstitialLoadTime = 0;
    /**
     * Timing rules: an in-flight load is retried only after 45 s, any new request waits at least 5
     * s after the previous one, and more than 9 consecutive not-ready polls trigger a rebuild or a
     * forced reload.
     */
    private static final long reloadIntervalMs = 45 * 1000l;
    private static final long minLoadIntervalMs = 5 * 1000l;
    private static final long longTimeoutMs = 120 * 1000l;
    private static final int maxNotReadyCount = 9;

    /**
     * Read from the activity in the constructor and passed to the mediation settings as
     * testDevices.
     */
    private static String testDevice = null;

    static {
        permissions.add(android.Manifest.permission.ACCESS_COARSE_LOCATION);
        permissions.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * The static testDevice is overwritten here, so later initializations use the value from the
     * newest handler's activity.
     */
    MopubAdHandler(AppActivity activity) {
        this.activity = activity;
        testDevice = this.activity.getTestDevice();
        interstitialListener = this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Request the permissions that are not granted yet
        List<String> permissionsToRequest = new ArrayList<>();
        for (String permission : permissions) {
            if (!DeviceUtils.isPermissionGranted(activity, permission)) {
                permissionsToRequest.add(permission);
            }
        }
        if (!permissionsToRequest.isEmpty()) {
            // Request code 255 is what the activity's permission-result callback receives for this
            // request.
            androidx.core.app.ActivityCompat.requestPermissions(activity, permissionsToRequest.toArray(
                    new String[permissionsToRequest.size()]), 255);
        }

        // Location passed to MoPub is truncated to 4 digits after the decimal point.
        MoPub.setLocationAwareness(MoPub.LocationAwareness.TRUNCATED);
        MoPub.setLocationPrecision(4);

        // Call onCreate() manually
        MoPub.onCreate(activity);
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume()");

        // Call onResume() manually
        MoPub.onResume(activity);

        // After initialization, each resume rebuilds the interstitial and forces a load of every
        // rewarded unit with its not-ready count reset; before initialization only the SDK is
        // notified.
        if (sdkInitialized) {
            interstitialNotReadyCount = 0;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    initInterstitial();
                }
            });

            for (int i = 0; i < rewardedAdUnitIds.length; i++) {
                rewardedNotReadyCounts[i] = 0;
                // Copied to a final local so each queued runnable loads its own unit.
                final int index = i;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    // A forced load skips the 45 s wait on an in-flight request but still respects
                    // the 5 s minimum spacing.
                    loadRewardedVideoAt(index, true);
                    }
                });
            }
        }
    }

    @Override
    public void onPause() {
        // Call onPause() manually
        MoPub.onPause(activity);
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy...");

        // Nulling these statics makes later interstitial load, ready and show calls, and banner
        // show or hide calls, return false; only initInterstitial creates a new interstitial.
        if (interstitial != null) {
            interstitial.destroy();
            interstitial = null;
        }

        if (bannerView != null) {
            bannerView.destroy();
            bannerView = null;
        }

        // Call onDestroy() manually
        MoPub.onDestroy(activity);
    }

    @Override
    public void onRestart() {
        // Call onRestart() manually
        MoPub.onRestart(activity);
    }

    @Override
    public void onStop() {
        // Call onStop() manually
        MoPub.onStop(activity);
    }

    @Override
    public void onBackPressed() {
        Log.d(TAG, "onBackPressed...");

        // Call onBackPressed() manually
        MoPub.onBackPressed(activity);
    }

    @Override
    public void onStart() {
        // Call onStart() manually
        MoPub.onStart(activity);
    }

    @Override
    public void doInit() {
        Log.d(TAG, "doInit()");

        // The SDK is initialized against the interstitial unit, and the log level follows the
        // activity's debug flag.
        final SdkConfiguration.Builder configBuilder = new SdkConfiguration.Builder(interstitialAdUnitId);
        if (activity.getIsDebug()) {
            configBuilder.withLogLevel(MoPubLog.LogLevel.DEBUG);
        } else {
            configBuilder.withLogLevel(MoPubLog.LogLevel.INFO);
        }

        // Request non-personalized ads from the Google mediation network
        Map<String, String> customServerTargeting = new HashMap<>();
        customServerTargeting.put("npa", "1");

        // The test device id reaches the Google Play Services rewarded-video adapter through its
        // mediation settings bundle.
        Bundle mediationSettingsBundle = new Bundle();
        mediationSettingsBundle.putString("testDevices", testDevice);
        configBuilder
                .withMediationSettings(new GooglePlayServicesRewardedVideo.GooglePlayServicesMediationSettings(mediationSettingsBundle))
                .withMediatedNetworkConfiguration(GooglePlayServicesAdapterConfiguration.class.getName(), customServerTargeting);
        // The configuration is built inside the runnable, and initializeSdk runs on the UI thread;
        // creating the listener there also clears sdkInitialized first.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MoPub.initializeSdk(activity, configBuilder.build(), createSdkInitListener());
            }
        });
    }

    /**
     * Linear search by exact string match: with two units, the second id gives 1 and any id not in
     * rewardedAdUnitIds gives -1.
     */
    public static int indexOfRewardedAdUnit(String adUnitId) {
        final int count = rewardedAdUnitIds.length;
        for (int i = 0; i < count; i++) {
            if (rewardedAdUnitIds[i].equals(adUnitId)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Clears sdkInitialized when the listener is created, so ad calls are refused from the start
     * of initialization until the delayed thread below sets the flag again.
     */
    private SdkInitializationListener createSdkInitListener() {
        sdkInitialized = false;
        return new SdkInitializationListener() {
            @Override
            public void onInitializationFinished() {
                // SDK initialization is finished, set up the interstitial and rewarded videos after a short delay
                new Thread() {
                    @Override
                    public void run() {
                        // An interrupted sleep is ignored, and setup proceeds at once.
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            // do nothing...
                        }

                        // The flag is set on this background thread before setup is posted, so the
                        // early-return checks in initInterstitial and initRewardedVideo pass when
                        // they run.
                        sdkInitialized = true;
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                initInterstitial();
                                initRewardedVideo();
                            }
                        });
                    }
                }.start();
            }
        };
    }

    /**
     * Rebuilds the interstitial from scratch: any existing one is destroyed and the refresh
     * logged, and the new one gets this listener and the test-device local extras before a load is
     * attempted.
     */
    private void initInterstitial() {
        Log.d(TAG, "_initInterstitial()");

        if (interstitial != null) {
            activity.logStatisticEvent("Mopup_Refresh_Interstitial", new String[0], new String[0]);
            interstitial.destroy();
            interstitial = null;
        }

        Map<String, Object> mediationSettingsBundle = new HashMap<>();
        mediationSettingsBundle.put("testDevices", testDevice);

        interstitial = new MoPubInterstitial(activity, interstitialAdUnitId);
        interstitial.setInterstitialAdListener(interstitialListener);
        interstitial.setLocalExtras(mediationSettingsBundle);

        // try loading interstitial ad
        interstitialLoading = false;
        // A load time of 0 makes the elapsed time larger than either interval, so the load that
        // follows is requested immediately.
        interstitialLoadTime = 0;
        interstitialNotReadyCount = 0;
        tryLoadInterstitial();
    }

    /**
     * Installs one listener for all rewarded units, replacing any previous one, then resets every
     * unit's flag, time and counter and requests loads for all of them.
     */
    private void initRewardedVideo() {
        if (rewardedVideoListener != null) {
            activity.logStatisticEvent("Mopup_Refresh_RewardedVideo", new String[0], new String[0]);
            rewardedVideoListener = null;
        }

        rewardedVideoListener = new MoPubRewardedVideoListener() {
            @Override
            public void onRewardedVideoLoadSuccess(final String adUnitId) {
                // got_net_access is emitted on every successful load, alongside the per-unit
                // RewardedVideoAd event.
                activity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxJavascriptJavaBridge.evalString("cc.game.emit('got_net_access',{type:'ok'})");
                    }
                });
                // The loaded unit is found by its id so that its in-flight flag can be cleared.
                rewardedLoading[indexOfRewardedAdUnit(adUnitId)] = false;
                activity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxJavascriptJavaBridge.evalString("cc.game.emit('RewardedVideoAd',{type:\"onRewardedVideoAdLoaded\",adId:\"" + adUnitId + "\"})");
                    }
                });
                activity.logStatisticEventThreaded("Mopup_onRewardedVideoLoadSuccess", new String[]{"adUnitId"}, new String[]{adUnitId});
            }

            @Override
            public void onRewardedVideoLoadFailure(final String adUnitId, MoPubErrorCode error) {
                final String errorCode = error.toString();
                // The SDK error name is embedded as the type field of the no_net_access event.
                activity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxJavascriptJavaBridge.evalString("cc.game.emit('no_net_access',{type:'" + errorCode + "'})");
                    }
                });
                final int index = indexOfRewardedAdUnit(adUnitId);
                rewardedLoading[index] = false;

                activity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxJavascriptJavaBridge.evalString("cc.game.emit('RewardedVideoAd',{type:\"onRewardedVideoAdFailedToLoad\",adId:\"" + adUnitId + "\"})");
                    }
                });
                activity.logStatisticEventThreaded("Mopup_onRewardedVideoLoadFailure", new String[]{"adUnitId", "errorCode"}, new String[] {adUnitId, error != null ? error.toString() : ""});
                // Retries go through the normal spacing rules: the failed unit reloads here only
                // if its last request was at least 5 s ago, so a failure 3 s after the request
                // loads nothing until a later call.
                loadAllRewardedVideos();
            }

            @Override
            public void onRewardedVideoStarted(final String adUnitId) {
                activity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxJavascriptJavaBridge.evalString("cc.game.emit('RewardedVideoAd',{type:\"onRewardedVideoStarted\",adId:\"" + adUnitId + "\"})");
                    }
                });
                activity.logStatisticEventThreaded("Mopup_onRewardedVideoStarted", new String[]{"adUnitId"}, new String[]{adUnitId});
            }

            @Override
            public void onRewardedVideoPlaybackError(String adUnitId, MoPubErrorCode error) {
                activity.logStatisticEventThreaded("Mopup_onRewardedVideoPlaybackError", new String[]{"adUnitId", "errorCode"}, new String[] {adUnitId, error != null ? error.toString() : ""});

                // Playback errors trigger the same rate-limited load pass over all units.
                loadAllRewardedVideos();
            }

            @Override
            public void onRewardedVideoClicked(@NonNull final String adUnitId) {
                activity.logStatisticEventThreaded("Mopup_onRewardedVideoClicked", new String[]{"adUnitId"}, new String[]{adUnitId});
            }

            @Override
            public void onRewardedVideoClosed(final String adUnitId) {
                activity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxJavascriptJavaBridge.evalString("cc.game.emit('RewardedVideoAd',{type:\"onRewardedVideoAdClosed\",adId:\"" + adUnitId + "\"})");
                    }
                });
                activity.logStatisticEventThreaded("Mopup_onRewardedVideoClosed", new String[]{"adUnitId"}, new String[]{adUnitId});
                // The load pass after a close requests any unit that has no ad and passes the
                // spacing rules.
                loadAllRewardedVideos();
            }

            @Override
            public void onRewardedVideoCompleted(final Set<String> adUnitIds, final MoPubReward reward) {
                activity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        // The game gets one fixed reward event of 500 per completion, however many
                        // ad unit ids are reported, followed by one RewardedVideoAd event per id.
                        Cocos2dxJavascriptJavaBridge.evalString("cc.game.emit('reward',500)");
                        Log.d(TAG, "onRewardedVideoCompleted:" + adUnitIds.size());
                        for (String adUnitId : adUnitIds) {
                            Log.d(TAG, "onRewardedVideoCompleted:" + adUnitId);
                            Cocos2dxJavascriptJavaBridge.evalString("cc.game.emit('RewardedVideoAd',{type:\"onRewardedVideoCompleted\",adId:\"" + adUnitId + "\"})");
                        }
                    }
                });
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        for (String adUnitId : adUnitIds) {
                            // Reward details are concatenated into the logged value, or an empty
                            // string is logged when reward is null.
                            activity.logStatisticEvent("onRewardedVideoCompleted", new String[]{"adUnitId", "reward"}, new String[]{
                                    adUnitId, reward != null ? "{\"isSuccessful\":" + reward.isSuccessful() + "\"getLabel\":\"" + reward.getLabel() + "\"\"getAmount\":\"" + reward.getAmount() + "\"}" : ""
                            });
                        }
                    }
                });
                loadAllRewardedVideos();
            }
        };

        // Registering replaces the SDK-wide rewarded listener, so callbacks for every unit arrive
        // at this single object.
        MoPubRewardedVideos.setRewardedVideoListener(rewardedVideoListener);

        // try loading rewarded video
        for (int i = 0; i < rewardedAdUnitIds.length; i++) {
            rewardedLoading[i] = false;
            rewardedLoadTimes[i] = 0;
            rewardedNotReadyCounts[i] = 0;
        }
        loadAllRewardedVideos();
    }

    /**
     * Returns true only when a new load was requested. With a load started at t=0 still in flight,
     * a call at t=30 s returns false and one at t=50 s requests again; after a finished load at
     * t=0, a call at t=3 s returns false and one at t=6 s loads. A ready ad only resets the
     * not-ready count.
     */
    private boolean tryLoadInterstitial() {
        Log.d(TAG, "_loadInterstitial()");
        if (!sdkInitialized || interstitial == null) {
            return false;
        }

        if (!interstitial.isReady()) {
            final long curTimeMs = System.currentTimeMillis();
            if (interstitialLoading) {
                if (curTimeMs - interstitialLoadTime < reloadIntervalMs) {
                    return false;
                }
            } else {
                // A last load time in the future means the clock moved back, and no load happens
                // until the clock passes that time.
                if (interstitialLoadTime > curTimeMs) {
                    return false;
                }
                if (curTimeMs - interstitialLoadTime < minLoadIntervalMs) {
                    return false;
                }
            }
            Log.d(TAG, "b4 mInterstitial.load()");

            interstitialLoading = true;
            interstitialLoadTime = curTimeMs;
            interstitial.load();
            activity.logStatisticEvent("Mopup_loadInterstitialAd", new String[0], new String[0]);

            return true;
        } else {
            interstitialNotReadyCount = 0;
        }

        return false;
    }

    /**
     * Applies the interstitial timing rules to one rewarded unit. forciblyLoad only bypasses the
     * 45 s wait on an in-flight load, so a forced call 2 s after the last request still returns
     * false. An out-of-range index or a unit that already has an ad returns false.
     */
    private boolean loadRewardedVideoAt(int index, boolean forciblyLoad) {
        if (!sdkInitialized) {
            return false;
        }

        if (index >= rewardedAdUnitIds.length || index < 0) {
            return false;
        }

        if (!MoPubRewardedVideos.hasRewardedVideo(rewardedAdUnitIds[index])) {
            final long curTimeMs = System.currentTimeMillis();
            boolean forceLoad = false;
            if (rewardedLoading[index]) {
                if (forciblyLoad) {
                    rewardedNotReadyCounts[index] = 0;
                    forceLoad = true;
                } else if (curTimeMs - rewardedLoadTimes[index] < reloadIntervalMs) {
                    return false;
                }
            }
            // Unlike the interstitial path, these two checks also apply to in-flight and forced
            // loads.
            if (rewardedLoadTimes[index] > curTimeMs) {
                return false;
            }
            if (curTimeMs - rewardedLoadTimes[index] < minLoadIntervalMs) {
                return false;
            }

            // Load rewarded video
            rewardedLoading[index] = true;
            rewardedLoadTimes[index] = curTimeMs;
            MoPubRewardedVideos.loadRewardedVideo(rewardedAdUnitIds[index]);
            if (forceLoad) {
                activity.logStatisticEvent("Mopup_loadRewardedVideoAd_ForcedReload", new String[]{"adUnitId"}, new String[]{rewardedAdUnitIds[index]});
            } else {
                activity.logStatisticEvent("Mopup_loadRewardedVideoAd", new String[]{"adUnitId"}, new String[]{rewardedAdUnitIds[index]});
            }

            return true;
        } else {
            rewardedNotReadyCounts[index] = 0;
        }

        return false;
    }
    /**
     * Returns how many units got a load request; with two units, it returns 0 when one already has
     * an ad and the other was requested under 5 s ago.
     */
    private int loadAllRewardedVideos() {
        int requests = 0;
        for (int i = 0; i < rewardedAdUnitIds.length; i++) {
            if (loadRewardedVideoAt(i, false)) {
                ++requests;
            }
        }
        return requests;
    }

    @Override
    public void onInterstitialLoaded(MoPubInterstitial interstitial) {
        activity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("cc.game.emit('got_net_access',{type:'ok'})");
            }
        });
        // With the in-flight flag cleared, a later load needs to wait only 5 s from this request
        // rather than 45 s.
        interstitialLoading = false;

        activity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("cc.game.emit('InterstitialAd','onAdLoaded')");
            }
        });
        activity.logStatisticEventThreaded("Mopup_onInterstitialLoaded", new String[0], new String[0]);
    }

    @Override
    public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
        Log.d(TAG, "onInterstitialFailed()" + errorCode);
        final String error = errorCode.toString();
        activity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("cc.game.emit('no_net_access',{type:'" + error + "'})");
            }
        });
        interstitialLoading = false;

        activity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("cc.game.emit('InterstitialAd','onAdFailedToLoad')");
            }
        });
        activity.logStatisticEventThreaded("Mopup_onInterstitialFailed", new String[]{"errorCode"}, new String[] {errorCode != null ? errorCode.toString() : ""});

        // The retry loads again only if the failed request started at least 5 s ago; otherwise the
        // next request comes from a later load or dismiss call.
        tryLoadInterstitial();
    }

    @Override
    public void onInterstitialShown(MoPubInterstitial interstitial) {
        activity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("cc.game.emit('InterstitialAd','onAdOpened')");
            }
        });
        activity.logStatisticEventThreaded("Mopup_onInterstitialShown", new String[0], new String[0]);
    }

    @Override
    public void onInterstitialClicked(MoPubInterstitial interstitial) {
        activity.logStatisticEventThreaded("Mopup_onInterstitialClicked", new String[0], new String[0]);
    }

    @Override
    public void onInterstitialDismissed(MoPubInterstitial interstitial) {
        // enqueue next interstitial ad request
        tryLoadInterstitial();

        activity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("cc.game.emit('InterstitialAd','onAdClosed')");
            }
        });
        activity.logStatisticEventThreaded("Mopup_onInterstitialDismissed", new String[0], new String[0]);
    }

    @Override
    public void loadInterstitial() {
        Log.d(TAG, "loadAdInterstitial()");

        // Runs the rate-limited load on the UI thread; the caller gets no result.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tryLoadInterstitial();
            }
        });
    }

    @Override
    public void loadRewardedVideos() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadAllRewardedVideos();
            }
        });
    }

    @Override
    public boolean isInterstitialReady() {
        Log.d(TAG, "isReadyAdInterstitial()");
        if (!sdkInitialized || interstitial == null) {
            return false;
        }

        // Misses are counted in a row. On the tenth consecutive miss, and on each miss after it
        // until the rebuild resets the count, initInterstitial is queued on the UI thread.
        boolean ready = interstitial.isReady();
        if (ready) {
            interstitialNotReadyCount = 0;
        } else {
            ++interstitialNotReadyCount;
            if (interstitialNotReadyCount > maxNotReadyCount) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        initInterstitial();
                    }
                });
            }
        }
        activity.logStatisticEventThreaded("Mopup_isInterstitalAdReady", new String[]{"ready"}, new String[] {"" + ready});

        return ready;
    }

    /**
     * Calls before initialization are logged as premature. Otherwise true means show was queued on
     * the UI thread, and the display itself is reported later through onInterstitialShown.
     */
    @Override
    public boolean showInterstitial() {
        if (!sdkInitialized || interstitial == null) {
            activity.logStatisticEventThreaded("Mopup_showInterstitialAd_Premature", new String[]{"success"}, new String[] {"" + false});
            return false;
        }

        boolean showing;
        if (interstitial.isReady()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    interstitial.show();
                }
            });
            showing = true;
        } else {
            showing = false;
        }
        activity.logStatisticEventThreaded("Mopup_showInterstitialAd", new String[]{"success"}, new String[] {"" + showing});
        return showing;
    }

    /**
     * Checks units in array order and stops at the first one with an ad, so only units before it
     * have their miss counts raised. With two units and only the second ready, the first unit's
     * count rises on each call, and past 9 misses it gets a forced reload queued on every further
     * miss.
     */
    @Override
    public boolean isRewardedVideoReady() {
        if (!sdkInitialized) {
            return false;
        }

        boolean ready = false;
        for (int i = 0; i < rewardedAdUnitIds.length; i++) {
            if (MoPubRewardedVideos.hasRewardedVideo(rewardedAdUnitIds[i])) {
                ready = true;
                rewardedNotReadyCounts[i] = 0;
                break;
            } else {
                ++rewardedNotReadyCounts[i];
                if (rewardedNotReadyCounts[i] > maxNotReadyCount) {
                    final int index = i;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadRewardedVideoAt(index, true);
                        }
                    });
                }
            }
        }
        activity.logStatisticEventThreaded("Mopup_isRewardedVideoAdReady", new String[]{"ready"}, new String[] {"" + ready});
        return ready;
    }

    @Override
    public boolean showRewardedVideo() {
        if (!sdkInitialized) {
            return false;
        }

        boolean showing = false;
        // Shows the first unit in array order that has an ad; true means show was queued on the UI
        // thread, not that playback began.
        for (int i = 0; i < rewardedAdUnitIds.length; i++) {
            if (MoPubRewardedVideos.hasRewardedVideo(rewardedAdUnitIds[i])) {
                final int index = i;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MoPubRewardedVideos.showRewardedVideo(rewardedAdUnitIds[index]);
                    }
                });
                showing = true;
                break;
            }
        }
        activity.logStatisticEventThreaded("Mopup_showRewardedVideoAd", new String[]{"success"}, new String[] {"" + showing});
        return showing;
    }

    /**
     * Returns true whenever a banner view exists. Visibility changes later on the UI thread, where
     * the view is checked again because onDestroy may have cleared the static in between.
     */
    @Override
    public boolean showBanner() {
        if (bannerView != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (bannerView != null) {
                        bannerView.setVisibility(View.VISIBLE);
                    }
                }
            });
            return true;
        }

        return false;
    }

    /**
     * INVISIBLE hides the banner but keeps its layout space.
     */
    @Override
    public boolean hideBanner() {
        if (bannerView != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (bannerView != null) {
                        bannerView.setVisibility(View.INVISIBLE);
                    }
                }
            });
            return true;
        }

        return false;
    }
}
