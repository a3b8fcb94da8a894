// Stand-in for MoPub's AdMob rewarded video adapter: only its mediation settings are used.
package com.mopub.mobileads;

import android.os.Bundle;

import com.mopub.common.MediationSettings;

public class GooglePlayServicesRewardedVideo {
    public static class GooglePlayServicesMediationSettings implements MediationSettings {
        private final Bundle settings;

        public GooglePlayServicesMediationSettings(Bundle settings) {
            this.settings = settings;
        }

        @Override
        public String toString() {
            return "GooglePlayServicesMediationSettings" + settings;
        }
    }
}
