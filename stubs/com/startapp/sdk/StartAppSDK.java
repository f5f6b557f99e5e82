// A plain stand-in for the StartApp ad SDK, which is not rebuilt here; no ads are fetched.
package com.startapp.sdk;

import android.content.Context;
import android.util.Log;

/** Stand-in for the SDK's start-up call. */
public class StartAppSDK {

    public static void init(Context context, String appId) {
        Log.i("StartAppSDK", "started with app id " + appId);
    }
}
