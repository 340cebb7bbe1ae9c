/*
 * Static helpers called from anywhere through App.mContext: rate-limited toasts, resource lookups,
 * permission and location-service checks, location-label formatting, soft-keyboard display,
 * file-to-Base64 encoding, and opening screens by deep-link intent or ARouter route. Every
 * showToast overload reads and writes the same lastToastTime, so a toast that comes within two
 * seconds of the last one shown is dropped, whichever overload is used. The deep-link launchers
 * build a custom-scheme URI from the app's process or package name and start it with ACTION_VIEW
 * from the application-wide context.
 */
package com.zentafen.library.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.annotation.ArrayRes;
import androidx.annotation.ColorRes;
import androidx.annotation.IntegerRes;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.Gson;
import com.zentafen.library.application.App;
import com.zentafen.library.entity.BaseUserInfo;
import com.zentafen.library.entity.NotifyMainTabInfo;
import com.zentafen.library.entity.Result;
import com.zentafen.library.manager.EventBusManager;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import pub.devrel.easypermissions.EasyPermissions;

public class UIHelper {
    /**
     * Shared by all four showToast overloads. Starting at 0 means the first toast always shows,
     * because currentTimeMillis() minus 0 is far above 2000.
     */
    private static long lastToastTime = 0;
    private static long lastBellTime = 0;

    /**
     * The message carried by the Result wins. The msg fallback is used only when result is null or
     * its message is empty. Either way the text still passes through the two-second throttle.
     */
    public static void showToast(Result result, String msg) {
        String response = result != null ? result.getMessage() : "";
        UIHelper.showToast(StringUtils.isEmpty(response) ? msg : response);
    }

    /**
     * Same precedence as the String overload, but the fallback is a string resource id.
     */
    public static void showToast(Result result, int msg) {
        String response = result != null ? result.getMessage() : "";
        if (!StringUtils.isEmpty(response)) {
            UIHelper.showToast(response);
        } else {
            UIHelper.showToast(msg);
        }
    }

    public static void showToast(String msg) {
        // Dropped calls do not update lastToastTime. Example: a toast at t=10000 and a call at
        // t=11500 gives a gap of 1500, so nothing shows; a call at t=12001 gives 2001 and shows.
        if (System.currentTimeMillis() - lastToastTime > 2000) {
            Toast.makeText(App.mContext, msg, Toast.LENGTH_SHORT).show();
            lastToastTime = System.currentTimeMillis();
        }
    }

    public static void showToast(int msg) {
        if (System.currentTimeMillis() - lastToastTime > 2000) {
            Toast.makeText(App.mContext, msg, Toast.LENGTH_SHORT).show();
            lastToastTime = System.currentTimeMillis();
        }
    }

    public static void log(int msg) {
        log(getString(msg));
    }

    public static void log(String msg) {
    }

    /**
     * EasyPermissions returns true only when every listed permission is granted. The check runs
     * against the application context.
     */
    public static boolean isHasPermission(Context context, String... perms) {
        return EasyPermissions.hasPermissions(context.getApplicationContext(), perms);
    }

    public static boolean isLocationEnabled(Context context) {
        context = context.getApplicationContext();
        // From KitKat on, any LOCATION_MODE other than OFF counts as enabled, and a missing
        // setting counts as disabled. Earlier versions treat any non-empty allowed-providers list
        // as enabled.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            try {
                int locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
                return locationMode != Settings.Secure.LOCATION_MODE_OFF;
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                return false;
            }
        } else {
            String locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !StringUtils.isEmpty(locationProviders);
        }
    }

    /**
     * Joins every non-empty part, from most to least specific. The separator is added only once
     * the buffer already holds text. Example: ("US", "", "LA") gives "LA, US", and ("US", "CA",
     * "LA") gives "LA, CA, US".
     */
    public static String getLocationParallelStr(String country, String province, String city) {
        StringBuffer buffer = new StringBuffer();
        if (!StringUtils.isEmpty(city)) {
            buffer.append(StringUtils.isEmpty(buffer.toString()) ? city : ", " + city);
        }
        if (!StringUtils.isEmpty(province)) {
            buffer.append(StringUtils.isEmpty(buffer.toString()) ? province : ", " + province);
        }
        if (!StringUtils.isEmpty(country)) {
            buffer.append(StringUtils.isEmpty(buffer.toString()) ? country : ", " + country);
        }
        return buffer.toString();
    }

    /**
     * Returns only the most specific non-empty part, checking city, then province, then country.
     * The buffer is always empty when it is appended to, so no separator ever appears. Example:
     * ("US", "CA", "") gives "CA"; all empty gives "".
     */
    public static String getLocationSerialStr(String country, String province, String city) {
        StringBuffer buffer = new StringBuffer();
        if (!StringUtils.isEmpty(city)) {
            buffer.append(StringUtils.isEmpty(buffer.toString()) ? city : ", " + city);
        } else if (!StringUtils.isEmpty(province)) {
            buffer.append(StringUtils.isEmpty(buffer.toString()) ? province : ", " + province);
        } else if (!StringUtils.isEmpty(country)) {
            buffer.append(StringUtils.isEmpty(buffer.toString()) ? country : ", " + country);
        }
        return buffer.toString();
    }

    /**
     * Same single-part rule as getLocationSerialStr, but country is preferred. Example: ("US",
     * "CA", "LA") gives "US".
     */
    public static String getLocationOrderStr(String country, String province, String city) {
        StringBuffer buffer = new StringBuffer();
        if (!StringUtils.isEmpty(country)) {
            buffer.append(StringUtils.isEmpty(buffer.toString()) ? country : ", " + country);
        } else if (!StringUtils.isEmpty(province)) {
            buffer.append(StringUtils.isEmpty(buffer.toString()) ? province : ", " + province);
        } else if (!StringUtils.isEmpty(city)) {
            buffer.append(StringUtils.isEmpty(buffer.toString()) ? city : ", " + city);
        }
        return buffer.toString();
    }

    /**
     * new Handler() binds to the calling thread's Looper, so this must be called from a thread
     * that has one, such as the main thread. Focus is requested first so that showSoftInput
     * targets the focused view. The input call is then delayed 300 ms and posted to the view's own
     * queue.
     */
    public static void showKeyBoard(final View view) {
        view.requestFocus();
        new Handler().postDelayed(new Runnable() {
            public void run() {
                view.post(new Runnable() {
                    public void run() {
                        InputMethodManager imm = (InputMethodManager) App.mContext
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(view, 0);
                    }
                });
            }
        }, 300);
    }

    /**
     * Returns null on any failure. available() sizes the buffer and a single read fills it, so
     * this relies on a local file reporting its full length; an empty file reads 0 bytes and
     * gives "".
     */
    public static String fileToBase64(String path) {
        String base64 = null;
        InputStream in = null;
        try {
            in = new FileInputStream(new File(path));
            byte[] bytes = new byte[in.available()];
            int length = in.read(bytes);
            // Encodes only the bytes actually read. Base64.DEFAULT wraps the output with line
            // breaks.
            base64 = Base64.encodeToString(bytes, 0, length, Base64.DEFAULT);
        } catch (Exception e) {
            UIHelper.log("File to base64 error:" + e.getMessage());
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                UIHelper.log("Close input stream error:" + e.getMessage());
            }
        }
        return base64;
    }

    /**
     * formatArgs are substituted into the resource's format string by Context.getString.
     */
    public static String getString(@StringRes int resId, @Nullable Object... formatArgs) {
        return App.mContext.getString(resId, formatArgs);
    }

    public static int getColor(@ColorRes int color) {
        return ContextCompat.getColor(App.mContext, color);
    }

    public static String getString(@StringRes int resId) {
        return App.mContext.getString(resId);
    }

    public static int getInteger(@IntegerRes int resId) {
        return App.mContext.getResources().getInteger(resId);
    }

    public static String[] getStringArray(@ArrayRes int resId) {
        return App.mContext.getResources().getStringArray(resId);
    }

    public static void playSystemNotification() {
    }

    /**
     * Extras are checked in a fixed order and only the first match acts. "contacts" counts only
     * when isLogin is true; otherwise the check falls through to "web". The contacts JSON becomes
     * a NotifyMainTabInfo event posted on the event bus, while "web" and "likeEachOther" open
     * their URI with ACTION_VIEW. Bad JSON or an unhandled URI is logged and swallowed.
     */
    public static void notifyClick(Intent intent, Activity activity, boolean isLogin) {
        if (intent == null) {
            return;
        }
        try {
            if (intent.hasExtra("contacts") && isLogin) {
                String contact = intent.getStringExtra("contacts");
                NotifyMainTabInfo info = new Gson().fromJson(contact, NotifyMainTabInfo.class);
                EventBusManager.Instance().post(info);
            } else if (intent.hasExtra("web")) {
                String web = intent.getStringExtra("web");
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(web)));
            } else if (intent.hasExtra("likeEachOther")) {
                String likeEachOther = intent.getStringExtra("likeEachOther");
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(likeEachOther)));
            }
        } catch (Exception ex) {
            log("推送通知事件失败了:"+ex.getMessage());
        }
    }

    public static void startPlayActivity(String eventName, int index) {
        if (!StringUtils.isEmpty(eventName)) {
            // Every "success" in the event name is replaced before recording. Example:
            // "vip_success" is recorded as "vip_source". The unaltered name still goes into the
            // URI.
            Tools.statisticsEvent(eventName.replace("success", "source"), new HashMap<>());
        }
        Uri uri = Uri.parse("senior://" + App.mContext.getApplicationInfo().processName).buildUpon()
                .appendPath("GooglePlay")
                .appendPath("params".toLowerCase(Locale.US))
                .appendQueryParameter("sourceIndex", String.valueOf(index))
                .appendQueryParameter("eventName", eventName)
                .build();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // NEW_TASK is required because the launch comes from App.mContext rather than from an
        // Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        App.mContext.startActivity(intent);
    }

    public static void startVideoCallActivity(BaseUserInfo info) {
        startVideoCallActivity(info, false);
    }

    /**
     * The Bundle keys "isFromMsg" and "objUserInfo" are what the /app/LocalCallActivity route
     * receives, so renaming them breaks that screen.
     */
    public static void startVideoCallActivity(BaseUserInfo info, boolean isFromMsg) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("isFromMsg", isFromMsg);
        bundle.putParcelable("objUserInfo", info);
        ARouter.getInstance().build("/app/LocalCallActivity").with(bundle).navigation();
    }

    public static void startBuyCoinsActivity() {
        Uri uri = Uri.parse("senior://" + App.mContext.getApplicationInfo().processName).buildUpon()
                .appendPath("CoinsPlay")
                .appendPath("params".toLowerCase(Locale.US))
                .build();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        App.mContext.startActivity(intent);
    }

    /**
     * First stores targetId, title and portrait in RongIM's user-info cache, with a null portrait
     * when img is empty. It then opens a PRIVATE conversation.
     */
    public static void startChatActivity(String targetId, String img, String title, HashMap<String, String> params) {
        Uri portraitUri = StringUtils.isEmpty(img) ? null : Uri.parse(img);
        RongIM.getInstance().refreshUserInfoCache(new UserInfo(targetId, title, portraitUri));
        UIHelper.startChatActivity(Conversation.ConversationType.PRIVATE, title, targetId, params);
    }

    public static void startChatActivity(Conversation.ConversationType type, String title, String targetId, HashMap<String, String> params) {
        Uri.Builder builder = Uri.parse("rong://" + App.mContext.getApplicationInfo().packageName).buildUpon()
                .appendPath("conversation")
                .appendPath(type.getName().toLowerCase(Locale.US))
                .appendQueryParameter("title", title)
                .appendQueryParameter("targetId", targetId);
        // Extra params are appended after title and targetId. A key that repeats one of those adds
        // a second value rather than replacing it.
        if (params != null && params.size() > 0) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        Uri uri = builder.build();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        App.mContext.startActivity(intent);
    }
}
