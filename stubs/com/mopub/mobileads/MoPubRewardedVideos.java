// Stand-in for the MoPub SDK's rewarded videos: each ad unit loads from the stand-in network (AdServer),
// and a shown video plays through: Started, Completed with a successful reward, then Closed; the ad is used up.
package com.mopub.mobileads;

import android.content.Context;

import com.mopub.common.MoPubReward;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class MoPubRewardedVideos {
    private static Context context = null;
    private static final Set<String> loadedAdUnitIds = new HashSet<>();
    private static MoPubRewardedVideoListener listener = null;

    // Called by the stand-in MoPub.initializeSdk: a new SDK session, with no video loaded yet
    public static void initialize(Context context) {
        MoPubRewardedVideos.context = context.getApplicationContext();
        loadedAdUnitIds.clear();
    }

    public static void setRewardedVideoListener(MoPubRewardedVideoListener listener) {
        MoPubRewardedVideos.listener = listener;
    }

    public static void loadRewardedVideo(final String adUnitId) {
        final MoPubErrorCode error = AdServer.request(context);
        AdServer.post(new Runnable() {
            @Override
            public void run() {
                if (error == null) {
                    loadedAdUnitIds.add(adUnitId);
                    listener.onRewardedVideoLoadSuccess(adUnitId);
                } else {
                    listener.onRewardedVideoLoadFailure(adUnitId, error);
                }
            }
        });
    }

    public static boolean hasRewardedVideo(String adUnitId) {
        return loadedAdUnitIds.contains(adUnitId);
    }

    public static void showRewardedVideo(final String adUnitId) {
        if (!loadedAdUnitIds.remove(adUnitId)) {
            return;
        }
        AdServer.post(new Runnable() {
            @Override
            public void run() {
                listener.onRewardedVideoStarted(adUnitId);
                listener.onRewardedVideoCompleted(Collections.singleton(adUnitId), new MoPubReward(true, "reward", 1));
                listener.onRewardedVideoClosed(adUnitId);
            }
        });
    }
}
