// Stand-in for the Crashlytics kit (com.crashlytics.sdk.android:crashlytics), which sends crash
// reports to Fabric's servers: a kit that Fabric.with starts and that reports nothing.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit<Void> {

    @Override
    protected Void doInBackground() {
        return null;
    }

    @Override
    public String getIdentifier() {
        return "com.crashlytics.sdk.android.crashlytics";
    }

    @Override
    public String getVersion() {
        // Fixed here; the real kit reports its own version string.
        return "0";
    }
}
