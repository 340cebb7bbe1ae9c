package com.zentafen.library.utils;

import android.os.AsyncTask;

import com.zentafen.library.application.App;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads a gift animation to cacheDir/svga/&lt;md5(url)&gt;&lt;ext&gt;, the name the message
 * listeners look for, and hands the file, or null on failure, to the listener.
 */
public class AsyncGiftCache extends AsyncTask<String, Integer, File> {

    private OnGiftCacheListener listener;

    public AsyncGiftCache(OnGiftCacheListener listener) {
        this.listener = listener;
    }

    @Override
    protected File doInBackground(String... urls) {
        String url = urls[0];
        File dir = new File(App.mContext.getCacheDir(), "svga");
        File file = new File(dir, Tools.md5(url) + url.substring(url.lastIndexOf(".")));
        if (file.exists()) {
            return file;
        }
        // Written to a temporary name first, so a broken download never looks like a cached gift.
        File part = new File(dir, file.getName() + ".part");
        OkHttpClient client = new OkHttpClient.Builder().connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS).build();
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                return null;
            }
            dir.mkdirs();
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            }
            return part.renameTo(file) ? file : null;
        } catch (Exception e) {
            UIHelper.log("gift download failed: " + e.getMessage());
            part.delete();
            return null;
        }
    }

    @Override
    protected void onPostExecute(File file) {
        if (listener != null) {
            listener.onPostExecute(file);
        }
    }

    public interface OnGiftCacheListener {
        void onPostExecute(File file);
    }
}
