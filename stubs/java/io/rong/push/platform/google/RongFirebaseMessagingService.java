// Stand-in for the RongCloud push library (not served): turns an FCM data message holding an IM
// push ("message", optional "title" and "pushData") into the arrival broadcast that the app's
// PushMessageReceiver subclass gets, when FCM is enabled in the push configuration.
package io.rong.push.platform.google;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import io.rong.push.RongPushClient;
import io.rong.push.notification.PushMessageReceiver;
import io.rong.push.notification.PushNotificationMessage;

public class RongFirebaseMessagingService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        if (RongPushClient.getPushConfig().isFcmEnabled() && data.get("message") != null) {
            PushNotificationMessage message = new PushNotificationMessage(data.get("title"), data.get("message"), data.get("pushData"));
            sendBroadcast(PushMessageReceiver.arrived(this, message));
        }
    }
}
