// Stand-in for MoPub's ad servers, which can't be reached from here: a request fills while the device is online
// and fails with NO_CONNECTION when it is not; the answer is posted to the main thread, as the SDK delivers it.
package com.mopub.mobileads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;

final class AdServer {
    static MoPubErrorCode request(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivity.getActiveNetwork() != null ? null : MoPubErrorCode.NO_CONNECTION;
    }

    static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }
}
