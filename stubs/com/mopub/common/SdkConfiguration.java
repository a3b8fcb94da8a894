// Stand-in for the MoPub SDK's configuration: it carries what the builder was given.
package com.mopub.common;

import com.mopub.common.logging.MoPubLog;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class SdkConfiguration {
    private final Builder builder;

    private SdkConfiguration(Builder builder) {
        this.builder = builder;
    }

    @Override
    public String toString() {
        return "adUnitId=" + builder.adUnitId + " logLevel=" + builder.logLevel
                + " mediationSettings=" + Arrays.toString(builder.mediationSettings) + " mediatedNetworks=" + builder.mediatedNetworks;
    }

    public static class Builder {
        private final String adUnitId;
        private MoPubLog.LogLevel logLevel = MoPubLog.LogLevel.INFO;
        private MediationSettings[] mediationSettings = new MediationSettings[0];
        private final Map<String, Map<String, String>> mediatedNetworks = new HashMap<>();

        public Builder(String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public Builder withLogLevel(MoPubLog.LogLevel logLevel) {
            this.logLevel = logLevel;
            return this;
        }

        public Builder withMediationSettings(MediationSettings... mediationSettings) {
            this.mediationSettings = mediationSettings;
            return this;
        }

        public Builder withMediatedNetworkConfiguration(String adapterConfigurationClass, Map<String, String> configuration) {
            mediatedNetworks.put(adapterConfigurationClass, configuration);
            return this;
        }

        public SdkConfiguration build() {
            return new SdkConfiguration(this);
        }
    }
}
