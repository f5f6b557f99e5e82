// A plain stand-in for the StartApp ad SDK, which is not rebuilt here; no ads are fetched.
package com.startapp.sdk;

import android.content.Context;
import android.util.Log;

/** Stand-in for an interstitial ad: ready once loaded, and showing it only logs. */
public class StartAppAd {

    private boolean loaded;

    public StartAppAd(Context context) {
    }

    public void loadAd() {
        loaded = true;
    }

    public boolean isReady() {
        return loaded;
    }

    public void showAd() {
        Log.i("StartAppAd", "interstitial ad shown");
    }
}
