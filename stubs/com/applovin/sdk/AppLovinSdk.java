// Stand-in for the AppLovin ads SDK (com.applovin:applovin-sdk), which needs AppLovin's ad
// servers: initialising it only records that it was initialised.
package com.applovin.sdk;

import android.content.Context;
import android.util.Log;

public final class AppLovinSdk {

    private static boolean initialized;

    private AppLovinSdk() {
    }

    public static synchronized void initializeSdk(Context context) {
        if (!initialized) {
            initialized = true;
            Log.i("AppLovinSdk", "initialized for " + context.getPackageName());
        }
    }
}
