/*
 * Reacts to incoming push messages. A message with a data payload sets the launcher icon badge to
 * its unread count and passes that count, tagged with the event type "notification_count", to the
 * helper returned by getAppUtils(), which then notifies its observers. A notification payload only
 * has its body logged.
 */
package com.ellaren.cameraeatsfirst.push_notification;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.ellaren.cameraeatsfirst.App;

import me.leolin.shortcutbadger.ShortcutBadger;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        if(remoteMessage.getData().size() > 0) {
            // onMessageReceived is not called on the main thread, so the badge and observer work
            // is posted to the main looper; logTaskDone therefore logs before that work has run.
            new Handler(Looper.getMainLooper()).post(() -> {
                //Do your badger magic
                String notificationCount="0";
                // A missing count key leaves "0", so the badge is set to zero.
                if(remoteMessage.getData().get("unread_notification_count")!=null)
                    notificationCount=remoteMessage.getData().get("unread_notification_count").toString();
                int parsedNotificationCount = Integer.parseInt(notificationCount);
                ShortcutBadger.applyCount(getApplicationContext(), parsedNotificationCount);

                App app = ((App)getApplication());
                // Event type and count are both set before notifyChanged, so observers read the
                // values of this message.
                app.getAppUtils().setEventType("notification_count");
                app.getAppUtils().setCount(parsedNotificationCount);
                app.getAppUtils().notifyChanged();
            });

            logTaskDone();
        }
        if (remoteMessage.getNotification() != null) {
            Log.d("MyFirebaseMsgService", "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }

    private void logTaskDone(){
        Log.d("MyFirebaseMsgService", "Short lived task is done.");
    }
}
