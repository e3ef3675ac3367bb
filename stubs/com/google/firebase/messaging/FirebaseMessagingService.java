// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (firebase-messaging): FCM's
// servers are not reachable from these machines. A message is delivered by starting the service
// with MESSAGING_EVENT (or com.google.android.c2dm.intent.RECEIVE) whose string extras are the
// message's data map ("gcm.notification.body" adds a notification body); onMessageReceived is then
// called with the RemoteMessage, on the thread that runs onStartCommand.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";

    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && (ACTION_MESSAGING_EVENT.equals(intent.getAction())
                || "com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction()))) {
            onMessageReceived(new RemoteMessage(intent.getExtras() == null ? new Bundle() : intent.getExtras()));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
