/*
 * Receives push notifications from the Rong push SDK. Arrival is only logged and left to the SDK's
 * default display. A click is handled here: if the app process is running, it opens MainActivity
 * when MainActivity is the base of a recent task, otherwise LauncherActivity. If the app is not
 * running, it starts the package's launch intent. Any exception makes the click fall back to the
 * SDK's own handling.
 */
package com.lorvator.seniors.register;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.zentafen.library.utils.UIHelper;
import com.lorvator.seniors.activity.LauncherActivity;
import com.lorvator.seniors.activity.MainActivity;

import io.rong.common.SystemUtils;
import io.rong.push.PushType;
import io.rong.push.notification.PushMessageReceiver;
import io.rong.push.notification.PushNotificationMessage;

import java.util.List;

/**
 * 通知消息接收器
 */
public class AppNotificationReceiver extends PushMessageReceiver {

    @Override
    public boolean onNotificationMessageArrived(Context context, PushType pushType, PushNotificationMessage pushNotificationMessage) {
        UIHelper.log("onNotificationMessageArrived");
        return false;//返回 false, 走 SDK 默认逻辑
    }

    @Override
    public boolean onNotificationMessageClicked(Context context, PushType pushType, PushNotificationMessage pushNotificationMessage) {
        try {
            // The application context is used for both activity starts, which is why
            // FLAG_ACTIVITY_NEW_TASK is always set, since the start is not made from an activity.
            if (context.getApplicationContext() != null) {

                context = context.getApplicationContext();
            }
            if (SystemUtils.isAppRunning(context, "com.lorvator.seniors")) {
                boolean isMainActivityRunning = isExistMainActivity(context, MainActivity.class);
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // For example, a click while MainActivity is the root of a task brings
                // MainActivity forward, while a click during startup opens LauncherActivity.
                intent.setClass(context, isMainActivityRunning ? MainActivity.class : LauncherActivity.class);
                context.startActivity(intent);
            } else {
                //通过包名获取此APP的启动 Intent
                Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.lorvator.seniors");
                // RESET_TASK_IF_NEEDED makes a cold start behave like a tap on the launcher icon.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                context.startActivity(intent);
            }
        } catch (Exception e) {
            // Includes a null launch intent, so returning false hands the click back to the SDK.
            return false;
        }
        return true;//返回 true, 拦截 SDK 默认点击逻辑
    }

    /**
     * Returns true only if the class resolves to a component and that component is the base
     * activity of one of at most 10 running tasks.
     */
    private boolean isExistMainActivity(Context context, Class<?> data) {
        Intent intent = new Intent(context, data);
        ComponentName cmpName = intent.resolveActivity(context.getPackageManager());
        boolean flag = false;
        if (cmpName != null) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE); // 获取活动管理器
            List<ActivityManager.RunningTaskInfo> taskInfoList = am.getRunningTasks(10);
            for (ActivityManager.RunningTaskInfo taskInfo : taskInfoList) {
                // Only the task's root is compared, so the given activity sitting above another
                // root is not counted.
                if (taskInfo.baseActivity.equals(cmpName)) { // 说明它已经启动了
                    flag = true;
                    break; //跳出循环，优化效率
                }
            }
        }
        return flag;
    }

}
