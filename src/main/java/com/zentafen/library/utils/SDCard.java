/*
 * Picks directories for caches, app files and the RTC/RTM log files. It prefers app-specific
 * external storage and falls back to internal storage when external storage is absent or returns
 * no directory.
 */
package com.zentafen.library.utils;

import android.os.Environment;

import com.zentafen.library.application.App;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SDCard {
    public static String getCachePath() {
        String cacheDir;
        // External storage counts as present when it is mounted, or when it is built in rather
        // than removable. getExternalCacheDir can still return null, and then the internal cache
        // is used.
        File externalCacheDir = SDCardExist() ? App.mContext.getExternalCacheDir() : null;
        if (externalCacheDir != null) {
            cacheDir = externalCacheDir.getAbsolutePath();
        } else {
            cacheDir = App.mContext.getCacheDir().getAbsolutePath();
        }
        return cacheDir;
    }

    public static String getFilePath(String type) {
        if (SDCardExist()) {
            File file = App.mContext.getExternalFilesDir(type);
            if (null != file) return file.getAbsolutePath();
        }
        return App.mContext.getFilesDir().getAbsolutePath();
    }

    public static String getImageName() {
        String dateString = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.CHINA).format(new Date());
        // The name is a hash of the current time to the second, so two calls within the same
        // second yield the same name.
        return Tools.md5(dateString) + ".jpg";
    }

    private static boolean SDCardExist() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) || !Environment.isExternalStorageRemovable();
    }

    public static String rtcLogFilePath() {
        File file = new File(getFilePath(Environment.DIRECTORY_DOCUMENTS), "agora-rtc.log");
        return file.getAbsolutePath();
    }

    public static String rtmLogFilePath() {
        File file = new File(getFilePath(Environment.DIRECTORY_DOCUMENTS), "agora-rtm.log");
        return file.getAbsolutePath();
    }
}
