/*
 * Defines the ad-handler interface for an activity's lifecycle callbacks, command and query hooks,
 * and interstitial, rewarded video and banner operations. Every method here does nothing, and
 * every boolean method returns false. A subclass therefore overrides only the calls it supports,
 * and the rest report not ready, not shown or not handled.
 */
package org.cocos2dx.javascript;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

class BaseAdHandler {
    public void onActivityResultDone(int requestCode, int resultCode, Intent data) {

    }
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public boolean handleCommand(String command, Bundle data) {
        return false;
    }

    public boolean handleCommandWithValue(String command, String value) {
        return false;
    }

    public boolean handleQuery(String query, String answer) {
        return false;
    }

    /**
     * Settings queries default to false, so sound, vibration, back handling and privacy consent
     * all read as off or not required until a subclass answers otherwise.
     */
    public boolean isSoundEnabled() {
        return false;
    }

    public boolean isVibrationEnabled() {
        return false;
    }

    public boolean isBackHandled() {
        return false;
    }

    public boolean isPrivacyConsentRequired() {
        return false;
    }

    // To be overidden by derived
    public void onRestoreState(Bundle savedInstanceState){
    }
    public void onSaveState(){
    }
    public void onPostCreate(Bundle savedInstanceState){
    }
    public void onCreate(Bundle savedInstanceState){
    }
    public void onResume(){
    }
    public void onRestart(){
    }
    public void onStop(){
    }
    public void onStart(){}
    public void onBackPressed(){
    }
    public void onPause(){}
    public void onDestroy(){
    }
    public void onNewIntent(Intent newIntent){
    }
    public void onConfigurationChanged(Configuration configuration) {
    }
    public void onLowMemory() {
    }
    public void onTrimMemory() {
    }

    // Ads related
    public void doInit() {}
    /**
     * Load requests return nothing, so a caller cannot tell from them whether a request started;
     * readiness is polled separately through the is...Ready methods.
     */
    public void loadInterstitial() {}
    public void loadRewardedVideos() {}
    public boolean isInterstitialReady() {return false;}
    public boolean showInterstitial() {return false;}
    public boolean isRewardedVideoReady() {return false;}
    public boolean showRewardedVideo() {return false;}
    public boolean isBannerLoaded() {return false;}
    public boolean isAdFree() {return false;}
    public boolean isExitConfirmed() {return false;}
    public boolean isRewardedOnly() {return false;}
    public boolean showBanner() {return false;}
    public boolean hideBanner() {return false;}
}
