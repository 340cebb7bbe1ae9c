/*
 * Receive listener for chat messages that reacts only to live, not offline, messages. Gift
 * messages are handled as after sending: the gift JSON is parsed and the animation file is looked
 * up in the app cache by a URL-derived name. The gift player then opens at once, or after a
 * background download returns through onPostExecute. Command messages either hand a room id to the
 * subclass's callRequest or post a DeclineEvent carrying that room id.
 */
package com.zentafen.library.listener;

import android.app.ActivityManager;
import android.content.Context;
import android.os.AsyncTask;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.Gson;
import com.zentafen.library.application.App;
import com.zentafen.library.entity.GiftInfo;
import com.zentafen.library.event.DeclineEvent;
import com.zentafen.library.manager.EventBusManager;
import com.zentafen.library.rong.CommandMessage;
import com.zentafen.library.rong.CustomizeMessage;
import com.zentafen.library.utils.AsyncGiftCache;
import com.zentafen.library.utils.Tools;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;

import java.io.File;
import java.util.List;

public abstract class OnReceiveMessageWrapperListener extends RongIMClient.OnReceiveMessageWrapperListener implements AsyncGiftCache.OnGiftCacheListener {
    @Override
    public boolean onReceived(Message message, int left, boolean hasPackage, boolean offline) {
        // Messages flagged offline are skipped entirely, so no gift plays and no command runs for
        // them.
        if (!offline) {
            Class clazz = message.getContent().getClass();
            boolean bool = clazz.isAssignableFrom(CustomizeMessage.class);
            if (bool) {
                CustomizeMessage msg = (CustomizeMessage) message.getContent();
                // 2: 礼物消息
                if (msg.getCustomType() == 2) {
                    Gson gson = new Gson();
                    GiftInfo giftInfo = gson.fromJson(msg.getContent(), GiftInfo.class);
                    File file = getGiftFile(giftInfo.getSvgaUrl());
                    if (file.exists()) {
                        String fileName = file.getName();
                        String svgaName = fileName.substring(0, fileName.lastIndexOf("."));
                        ARouter.getInstance()
                                .build("/interact/GiftPlayActivity")
                                .withString("svgaName", svgaName)
                                .navigation();
                    }else {
                        AsyncGiftCache task = new AsyncGiftCache(this);
                        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, giftInfo.getSvgaUrl());
                    }
                }
            } else {
                // Reached only when the content is not a CustomizeMessage; the same assignability
                // test guards the CommandMessage cast.
                boolean isCommandM = clazz.isAssignableFrom(CommandMessage.class);
                if (isCommandM) {
                    CommandMessage commandMessage = (CommandMessage) message.getContent();
                    // 1: 呼叫请求, 2: 拒绝
                    if (commandMessage.getCmdType() == 1) {
                        callRequest(commandMessage.getContent());
                    } else if (commandMessage.getCmdType() == 2) {
                        String roomId = commandMessage.getContent();
                        EventBusManager.Instance().post(new DeclineEvent(roomId));
                    }
                }
            }
        }
        return false;
    }

    private File getGiftFile(String url) {
        String fileName = Tools.md5(url);
        // The URL must contain a dot. For example, a URL ending in gift.svga maps to
        // <Tools.md5(url)>.svga in cacheDir/svga, the same path the send callback checks.
        String extName = url.substring(url.lastIndexOf("."));
        String folderPath = App.mContext.getCacheDir().getAbsolutePath();
        File dir = new File(folderPath, "/svga/");
        return new File(dir, fileName + extName);
    }

    @Override
    public void onPostExecute(File file) {
        if (file != null && file.exists()) {
            String fileName = file.getName();
            // Drops the extension, so abc.svga gives abc, the name passed to the player route.
            String svgaName = fileName.substring(0, fileName.lastIndexOf("."));
            ARouter.getInstance()
                    .build("/interact/GiftPlayActivity")
                    .withString("svgaName", svgaName)
                    .navigation();
        }
    }

    protected boolean isForeground(Context context) {
        // Compares against the package name, which is the app's default process name.
        return isProcessInForeground(context, context.getPackageName());
    }

    private boolean isProcessInForeground(Context context, String processName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        // getRunningAppProcesses can return null, which is treated as not in the foreground.
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo app : processes) {
            // A process counts only if its importance is exactly IMPORTANCE_FOREGROUND and its
            // name matches; the first match returns true.
            if (app.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                if (app.processName.equals(processName)) {
                    return true;
                }
            }
        }
        return false;
    }

    protected abstract void callRequest(String roomId);
}
