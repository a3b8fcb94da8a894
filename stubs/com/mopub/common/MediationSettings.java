// Stand-in for the MoPub SDK: settings handed to a mediated ad network.
package com.mopub.common;

public interface MediationSettings {
}
