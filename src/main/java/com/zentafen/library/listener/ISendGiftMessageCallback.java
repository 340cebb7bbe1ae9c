/*
 * Send callback for chat messages that plays a gift animation once a gift message is sent. On
 * success it parses the gift JSON and looks for the animation file in the app cache under a name
 * derived from its URL. If the file is there, it routes to the gift player with the file's base
 * name. If not, it starts a background download and routes once the file comes back through
 * onPostExecute.
 */
package com.zentafen.library.listener;

import android.os.AsyncTask;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.Gson;
import com.zentafen.library.application.App;
import com.zentafen.library.entity.GiftInfo;
import com.zentafen.library.rong.CustomizeMessage;
import com.zentafen.library.utils.AsyncGiftCache;
import com.zentafen.library.utils.Tools;
import com.zentafen.library.utils.UIHelper;

import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;

import java.io.File;

public class ISendGiftMessageCallback implements IRongCallback.ISendMessageCallback, AsyncGiftCache.OnGiftCacheListener {
    @Override
    public void onAttached(Message message) {
        UIHelper.log("sendGiftMsg -> onAttached");
    }

    @Override
    public void onSuccess(Message message) {
        Class clazz = message.getContent().getClass();
        // True only when CustomizeMessage can be assigned to the content's class, which guards the
        // cast below.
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
                    // The thread-pool executor lets several downloads run in parallel instead of
                    // queuing on the serial default.
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, giftInfo.getSvgaUrl());
                }
            }
        }
    }

    @Override
    public void onError(Message message, RongIMClient.ErrorCode errorCode) {
        UIHelper.log("sendGiftMsg -> onError");
    }

    private File getGiftFile(String url) {
        String fileName = Tools.md5(url);
        // The URL must contain a dot, and the extension runs from the last one. For example, a URL
        // ending in rose.svga gives .svga, so the file becomes <Tools.md5(url)>.svga under
        // cacheDir/svga.
        String extName = url.substring(url.lastIndexOf("."));
        String folderPath = App.mContext.getCacheDir().getAbsolutePath();
        File dir = new File(folderPath, "/svga/");
        return new File(dir, fileName + extName);
    }

    @Override
    public void onPostExecute(File file) {
        // A null or missing file opens nothing.
        if (file != null && file.exists()) {
            String fileName = file.getName();
            String svgaName = fileName.substring(0, fileName.lastIndexOf("."));
            ARouter.getInstance()
                    .build("/interact/GiftPlayActivity")
                    .withString("svgaName", svgaName)
                    .navigation();
        }
    }
}
