// Stand-in for the MoPub SDK: the error codes the stand-in network answers.
package com.mopub.mobileads;

public enum MoPubErrorCode {
    NO_CONNECTION
}
