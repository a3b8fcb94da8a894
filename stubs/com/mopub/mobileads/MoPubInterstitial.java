// Stand-in for the MoPub SDK's interstitial: it loads from the stand-in network (AdServer),
// and a shown ad plays through: Shown, then Dismissed, as if the player closed it.
package com.mopub.mobileads;

import android.app.Activity;

import java.util.Map;

public class MoPubInterstitial {
    public interface InterstitialAdListener {
        void onInterstitialLoaded(MoPubInterstitial interstitial);
        void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);
        void onInterstitialShown(MoPubInterstitial interstitial);
        void onInterstitialClicked(MoPubInterstitial interstitial);
        void onInterstitialDismissed(MoPubInterstitial interstitial);
    }

    private final Activity activity;
    private InterstitialAdListener listener = null;
    private boolean ready = false;

    /**
     * The ad unit id is ignored here; in the SDK it selects which unit's ads are requested.
     */
    public MoPubInterstitial(Activity activity, String adUnitId) {
        this.activity = activity;
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void setLocalExtras(Map<String, Object> localExtras) {
        // the stand-in network takes no extras
    }

    public void load() {
        final MoPubErrorCode error = AdServer.request(activity);
        AdServer.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return; // destroyed meanwhile
                }
                if (error == null) {
                    ready = true;
                    listener.onInterstitialLoaded(MoPubInterstitial.this);
                } else {
                    listener.onInterstitialFailed(MoPubInterstitial.this, error);
                }
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void show() {
        if (!ready) {
            return;
        }
        ready = false;
        AdServer.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onInterstitialShown(MoPubInterstitial.this);
                    listener.onInterstitialDismissed(MoPubInterstitial.this);
                }
            }
        });
    }

    public void destroy() {
        listener = null;
        ready = false;
    }
}
