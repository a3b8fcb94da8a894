// Stand-in for MoPub's AdMob adapter configuration: only its class name is used, to name the mediated network.
package com.mopub.mobileads;

public class GooglePlayServicesAdapterConfiguration {
}
