// Stand-in for the MoPub SDK's banner view; nothing in the project creates one.
package com.mopub.mobileads;

import android.content.Context;
import android.view.View;

public class MoPubView extends View {
    public MoPubView(Context context) {
        super(context);
    }

    public void destroy() {
    }
}
