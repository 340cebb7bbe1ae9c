// Stand-in for the RongCloud push library (not served): an IM push notification's texts.
package io.rong.push.notification;

import android.content.Intent;

public class PushNotificationMessage {
    private final String pushTitle;
    private final String pushContent;
    private final String pushData;

    public PushNotificationMessage(String pushTitle, String pushContent, String pushData) {
        this.pushTitle = pushTitle;
        this.pushContent = pushContent;
        this.pushData = pushData;
    }

    public String getPushTitle() {
        return pushTitle;
    }

    public String getPushContent() {
        return pushContent;
    }

    public String getPushData() {
        return pushData;
    }

    Intent putInto(Intent intent) {
        return intent.putExtra("pushTitle", pushTitle).putExtra("pushContent", pushContent).putExtra("pushData", pushData);
    }

    static PushNotificationMessage from(Intent intent) {
        return new PushNotificationMessage(intent.getStringExtra("pushTitle"), intent.getStringExtra("pushContent"),
                intent.getStringExtra("pushData"));
    }
}
