// Stand-in for Firebase Instance ID's FirebaseInstanceIdService (firebase-iid): Firebase Cloud
// Messaging's servers are not reachable from these machines. Started with INSTANCE_ID_EVENT (by the
// stand-in FirebaseInstanceId when it makes the install's token, or by a test), it calls
// onTokenRefresh.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && FirebaseInstanceId.ACTION_INSTANCE_ID_EVENT.equals(intent.getAction())) {
            onTokenRefresh();
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
