// Stand-in for the MoPub SDK's logging: the log levels it is configured with.
package com.mopub.common.logging;

public class MoPubLog {
    public enum LogLevel { DEBUG, INFO }
}
