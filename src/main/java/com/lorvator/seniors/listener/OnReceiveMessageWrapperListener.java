/*
 * Handles an incoming video-call request, identified as such by the parent listener's callRequest
 * hook, and ignores it while a call is already in progress. In the foreground it opens the call
 * screen through the router with the raw JSON. In the background it raises an ongoing notification
 * whose tap opens MainActivity with the same JSON attached.
 */
package com.lorvator.seniors.listener;

import android.app.PendingIntent;
import android.content.Intent;
import android.provider.Settings;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.Gson;
import com.zentafen.interact.entity.VideoCallInfo;
import com.zentafen.interact.manager.AgoraEngineManager;
import com.zentafen.library.application.App;
import com.zentafen.library.utils.UIHelper;
import com.lorvator.seniors.R;
import com.lorvator.seniors.activity.MainActivity;
import com.ycbjie.notificationlib.NotificationUtils;

public class OnReceiveMessageWrapperListener extends com.zentafen.library.listener.OnReceiveMessageWrapperListener{
    
    @Override
    protected void callRequest(String dataJson) {
        
        // A second request that arrives during an active call is dropped, with no screen and no
        // notification.
        if (!AgoraEngineManager.Instance().isCalling()){
            
            //判断是否在前台
            if (isForeground(App.mContext)){
                
                //跳转到视频通话请求界面
                ARouter.getInstance().build("/app/RemoteCallActivity").withString("dataJson",dataJson).navigation();
                
            }else {
                
                // The payload is parsed here only to get the caller's nickname for the
                // notification; the foreground path passes the JSON on unparsed.
                Gson gson = new Gson();
                VideoCallInfo videoCallInfo = gson.fromJson(dataJson, VideoCallInfo.class);
                
                Intent intent = new Intent(App.mContext, MainActivity.class);
                // The current time is added as an extra alongside the JSON so the activity gets
                // both values with the intent.
                intent.putExtra("notifyTime",System.currentTimeMillis());
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("dataJson",dataJson);
                // FLAG_UPDATE_CURRENT with the fixed request code 10012 reuses any pending intent
                // already held for this request and replaces its extras, so a newer call's JSON
                // overwrites an older one.
                PendingIntent pendingIntent = PendingIntent.getActivity(App.mContext, 10012, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                String nickName = videoCallInfo.getUser().getNickName();
                // The fixed notification id 10013 makes each new request replace the previous
                // notification. The vibrate array alternates off and on times in milliseconds: no
                // delay, 500 on, 1000 off, 1500 on.
                new NotificationUtils(App.mContext).setOngoing(true).setContentIntent(pendingIntent)
                        .setTicker(UIHelper.getString(R.string.lab_invites_to_video_call_ticker,nickName))
                        .setSound(Settings.System.DEFAULT_NOTIFICATION_URI).setPriority(0)
                        .setVibrate(new long[]{0, 500, 1000, 1500}).sendNotification(10013, nickName, UIHelper.getString(R.string.lab_invites_to_video_call), R.mipmap.ic_launcher_app);
            }
        }
    }
}
