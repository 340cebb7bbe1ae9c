/*
 * Receives Firebase push messages and acts on keys in their data payload. A contacts key posts a
 * refresh event, and a likeEachOther key opens its value as a view URI. A message key hands the
 * whole message to the Rong push parent. New tokens are posted as an event before the parent sees
 * them.
 */
package com.lorvator.seniors.fcm;

import android.content.Intent;
import android.net.Uri;

import com.google.firebase.messaging.RemoteMessage;
import com.zentafen.contacts.event.RefreshContactsStatisticInfo;
import com.zentafen.library.application.App;
import com.zentafen.library.manager.EventBusManager;
import com.zentafen.library.utils.UIHelper;
import com.zentafen.main.event.FcmTokenInfo;

import io.rong.push.platform.google.RongFirebaseMessagingService;

import java.util.Map;

public class FirebaseMessagingService extends RongFirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage message) {
        if (message != null) {
            try {

                // Each key is checked on its own, so one payload can trigger several actions in
                // order. An exception is logged and skips the checks after it.
                Map<String, String> map = message.getData();
                //收到 contacts 推送。刷新动态数量 通知
                if (map.get("contacts") != null) {
                    EventBusManager.Instance().post(new RefreshContactsStatisticInfo(true));
                }

                if (map.get("likeEachOther") != null) {
                    String router = map.get("likeEachOther");
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(router));
                    // NEW_TASK is required because the activity is started from the application
                    // context, not from an activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    App.mContext.startActivity(intent);
                }
                if (map.get("message") != null) {
                    //融云消息提示。 走融云监听
                    super.onMessageReceived(message);
                }
            } catch (Exception e) {
                UIHelper.log("推送通知事件失败了:" + e.getMessage());
            }
        }
    }

    @Override
    public void onNewToken(String token) {
        EventBusManager.Instance().post(new FcmTokenInfo(token));
        super.onNewToken(token);
    }
}
