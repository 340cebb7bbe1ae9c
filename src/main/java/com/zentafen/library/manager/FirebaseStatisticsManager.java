/*
 * Sends an analytics event to Firebase. It copies the caller's parameters into a Bundle after
 * three common fields: the locale language, the device type and a fixed version code. Those fields
 * go in first, so a caller key such as "language" replaces the default value.
 */
package com.zentafen.library.manager;

import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.zentafen.library.application.App;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * firebase统计管理
 */

public class FirebaseStatisticsManager {

    private volatile static FirebaseStatisticsManager instance;

    /**
     * Double-checked locking on a volatile field creates exactly one instance.
     */
    public static FirebaseStatisticsManager Instance() {
        if (instance == null) {
            synchronized (FirebaseStatisticsManager.class) {
                if (instance == null) {
                    instance = new FirebaseStatisticsManager();
                }
            }
        }
        return instance;
    }

    /**
     * 埋点统计
     *
     * @param action 自定义的行为事件
     * @param params 事件的具体参数
     */
    public void statisticsEvent(String action, Map<String, String> params) {
        Bundle bundle = new Bundle();
        Map<String, String> clone = new HashMap<>(params);
        // On Android N and later the first locale in the user's list supplies the language.
        Locale locale = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? LocaleList.getDefault().get(0) : Locale.getDefault();
        bundle.putString("language", locale.getLanguage());
        bundle.putString("deviceType", "Android");
        bundle.putInt("versionCode", 202104190);
        // Every value is sent as a string; caller entries are put after the defaults and overwrite
        // any with the same key.
        for (Map.Entry<String, String> entry : clone.entrySet()) {
            bundle.putString(entry.getKey(), entry.getValue());
        }
        FirebaseAnalytics.getInstance(App.mContext).logEvent(action, bundle);
    }
}
