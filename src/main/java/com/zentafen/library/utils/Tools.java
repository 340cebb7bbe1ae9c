/*
 * Static helpers for an Android app that reach the app through App.mContext. They cover date
 * parsing and formatting with shifts between the device zone and America/Los_Angeles, a string
 * store in the "senior" SharedPreferences file, MD5 hex digests, resolving a Uri to a file path,
 * HTML whose links open an in-app web screen, age and zodiac sign from a date, resource lookups by
 * name, and gender-based avatar resource names. Several methods chain: the transform methods parse
 * with getDate and format with getDateStr, and the typed getters, getCompleteUrl and
 * findCacheFlashRuleInfo read through getDataParam. The gender image getters build a name with
 * getGenderAvatarName and resolve it through the by-name lookups. App.mContext must be set before
 * any method that touches resources, preferences or activities is called.
 */
package com.zentafen.library.utils;

import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.SparseArray;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zentafen.library.R;
import com.zentafen.library.application.App;
import com.zentafen.library.entity.BasicInfo;
import com.zentafen.library.entity.FlashRuleInfo;
import com.zentafen.library.entity.KeyValue;
import com.zentafen.library.entity.MediaInfo;
import com.zentafen.library.entity.WebInfo;
import com.zentafen.library.manager.AppDataManager;
import com.zentafen.library.manager.AppUserManager;
import com.zentafen.library.manager.FirebaseStatisticsManager;

import io.rong.imkit.RongIM;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import java.io.File;
import java.lang.reflect.Type;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

public class Tools {

    /**
     * Builds a new SimpleDateFormat on each call, in the default locale and zone, so no formatter
     * instance is shared across threads. Returns null for null or empty text and also when the
     * pattern can't parse it, so callers must handle null.
     */
    public static Date getDate(String time, String format){
        if(TextUtils.isEmpty(time)){
            return null;
        }
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        Date date = null;
        try {
            date = sdf.parse(time);
        }catch (ParseException e){
        }
        return date;
    }

    //美国(洛杉矶)时间转换本地时间
    public static String transformTime(final String time, final String format){
        // The text is read as if it were device-local time and is then moved by the Los Angeles
        // offset minus the device offset. Example: with the device at UTC+8 and Los Angeles at
        // UTC-8, the offset is -16 h, so 10:00 becomes 02:00 on the next day.
        TimeZone curTimeZone = TimeZone.getDefault();
        Date date = getDate(time, format);
        TimeZone timeZone = TimeZone.getTimeZone("America/Los_Angeles");
        if(date != null){
            // Both offsets are taken at the parsed instant, so daylight saving in either zone is
            // applied for that moment rather than for now.
            int offset = timeZone.getOffset(date.getTime()) - curTimeZone.getOffset(date.getTime());
            Date dstDate = new Date(date.getTime() - offset);
            return Tools.getDateStr(dstDate, format);
        }
        return null;
    }

    //美国(洛杉矶)时间转换本地时间
    public static long transformLongTime(final String time, final String format){
        // Same shift as transformTime(time, format), but it returns epoch millis. A parse failure
        // returns 0, which callers cannot tell apart from the epoch itself.
        TimeZone curTimeZone = TimeZone.getDefault();
        Date date = getDate(time, format);
        TimeZone timeZone = TimeZone.getTimeZone("America/Los_Angeles");
        if(date != null){
            int offset = timeZone.getOffset(date.getTime()) - curTimeZone.getOffset(date.getTime());
            Date dstDate = new Date(date.getTime() - offset);
            return dstDate.getTime();
        }
        return 0;
    }

    /**
     * Gives the current Los Angeles wall-clock time as text. The offset is the device offset minus
     * the Los Angeles offset, and subtracting it moves the instant so that formatting in the
     * device zone reads as Los Angeles time. Example: device at UTC+8 and Los Angeles at UTC-7
     * give 15 h, so 20:00 on the device prints as 05:00.
     */
    public static String getDateZoneStr(String format){
        TimeZone timeZone = TimeZone.getTimeZone("America/Los_Angeles");
        TimeZone defaultTimeZone = TimeZone.getDefault();
        Date curDate = new Date();
        int offset = defaultTimeZone.getOffset(curDate.getTime()) - timeZone.getOffset(curDate.getTime());
        Date dstDate = new Date(curDate.getTime() - offset);
        return Tools.getDateStr(dstDate, format);
    }


    //本地时间转换美国时间
    public static long transformTime(){
        // Uses the same shift as getDateZoneStr but returns millis. The value is not the true
        // current instant; it is one whose device-zone rendering shows the Los Angeles clock.
        Date date = new Date();
        TimeZone curTimeZone = TimeZone.getDefault();
        TimeZone timeZone = TimeZone.getTimeZone("America/Los_Angeles");
        int offset = curTimeZone.getOffset(date.getTime()) - timeZone.getOffset(date.getTime());
        Date dstDate = new Date(date.getTime() - offset);
        return dstDate.getTime();
    }

    //美国(洛杉矶)时间转换本地时间
    public static String transformTime(final String time){
        // The default pattern is month-day-year with a 24-hour clock.
        return transformTime(time, "MM-dd-yyyy HH:mm:ss");
    }

    public static String getDateStr(Date date, String format){
        // Formats in the device default zone and locale. A null date or an invalid pattern throws
        // instead of returning null.
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(date);
    }

    public static String getDateStr(String format){
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(new Date());
    }

    public static int dip2px(float dpValue) {
        // Adding 0.5 before the int cast rounds positive results to the nearest pixel. Example: 10
        // dp at density 2.75 is 27.5, and 27.5 + 0.5 truncates to 28.
        final float scale = App.mContext.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public static String getCurProcessName(){
        // Matches this process id against the running-process list and returns the name of the
        // first match. Returns null when no entry matches.
        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) App.mContext.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : activityManager.getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }

    public static SharedPreferences getDataSp(){
        // Every data helper below goes through this one file, opened with MODE_MULTI_PROCESS. All
        // values are stored as strings.
        return App.mContext.getSharedPreferences("senior", Context.MODE_MULTI_PROCESS);
    }

    public static boolean updateDataSp(String key, String value){
        // commit writes to disk on the calling thread and returns whether the write succeeded.
        return getDataSp().edit().putString(key, value).commit();
    }

    public static boolean updateDataSp(HashMap<String, String> params){
        // All entries are put into one editor and saved by a single commit, so the whole map is
        // written together and one boolean reports the result.
        SharedPreferences sp = getDataSp();
        SharedPreferences.Editor editor = sp.edit();
        Set<String> keys = params.keySet();
        for (String key : keys) {
            editor.putString(key, params.get(key));
        }
        return editor.commit();
    }

    public static Map<String, ?> getDataParams(){
        return getDataSp().getAll();
    }

    public static String getDataParam(String key){
        // Returns null when the key is absent.
        return getDataSp().getString(key, null);
    }

    public static String getDataParam(String key, String defValue){
        return getDataSp().getString(key, defValue);
    }

    public static boolean clearDataSp(){
        return getDataSp().edit().clear().commit();
    }

    public static boolean removeDataSp(String key){
        return getDataSp().edit().remove(key).commit();
    }

    public static long getLongData(String key){
        // A missing or empty value yields 0. Stored text that is not a decimal long makes
        // Long.parseLong throw NumberFormatException.
        String value = getDataParam(key);
        long longValue = 0;
        if(!StringUtils.isEmpty(value)){
            longValue = Long.parseLong(value);
        }
        return longValue;
    }

    public static boolean getBooleanData(String key) {
        // A missing key defaults to "false". Boolean.parseBoolean is true only for "true" in any
        // case, so any other stored text reads as false.
        String valueStr = getDataParam(key, "false");
        return Boolean.parseBoolean(valueStr);
    }

    /**
     * 获取字符串的md5
     */
    public static String md5(final String s) {
        if (s == null) {
            return null;
        }
        final String MD5 = "MD5";
        try {
            // MD5 is a MessageDigest algorithm every Java platform must provide, so the catch
            // branch that returns null is not expected to run.
            MessageDigest digest = MessageDigest
                    .getInstance(MD5);
            // The byte count passed is the number of encoded bytes, so every byte is hashed even
            // when a character encodes to more than one byte.
            byte[] bytes = s.getBytes();
            digest.update(bytes, 0, bytes.length);
            // With signum 1 the 16 digest bytes are read as a positive number. toString(16) drops
            // leading zero digits, so a digest whose first byte is below 16 gives 31 characters,
            // and the loop pads it back to 32.
            String res = new BigInteger(1, digest.digest()).toString(16);
            //js md5 32 补齐
            while(res.length() < 32){
                res = "0" + res;
            }
            return res;
        } catch (NoSuchAlgorithmException e) {
        }
        return null;
    }

    private static String getFPUriToPath(Uri uri) {
        // Drops the first path segment and decodes the rest into an absolute path under the root.
        // Example: "/root/storage/emulated/0/x.jpg" gives indexOf('/', 1) = 5, so the substring is
        // "storage/emulated/0/x.jpg" and the result is "/storage/emulated/0/x.jpg". With no second
        // slash the index is -1, so the whole path is kept.
        String uriPath = uri.getEncodedPath();
        String decodePath = uriPath.substring(uriPath.indexOf('/', 1) + 1);
        String path = Uri.decode(decodePath);
        return new File(File.separator, path).getAbsolutePath();
    }

    public static String getPathForUri(Uri uri){
        String path = "";
        // Only Uris whose authority is this package name plus ".FileProvider" take the direct
        // mapping. Other Uris go through the content resolver first, then FileUtils.getFilePath
        // when that gives null or empty. The result can still be null.
        if ((App.mContext.getPackageName() + ".FileProvider").equals(uri.getAuthority())) {
            path = getFPUriToPath(uri);
        }else {
            path = getPath(App.mContext.getContentResolver(), uri);
            if(TextUtils.isEmpty(path)){
                MediaInfo mediaInfo = FileUtils.getFilePath(App.mContext, uri);
                if(mediaInfo != null){
                    path = mediaInfo.getFilePath();
                }
            }
        }
        return path;
    }

    public static String getPath(ContentResolver cr, Uri uri) {
        // For content Uris this reads the MediaStore DATA column from the first row and returns
        // null when the cursor is null or empty. Any other scheme, including file, returns the
        // Uri's own path.
        if(uri == null){
            return null;
        }
        if("content".equals(uri.getScheme())){
            Cursor cursor = null;
            try {
                cursor = cr.query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
                if(cursor == null || !cursor.moveToFirst()){
                    return null;
                }
                return cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
            }finally {
                if(cursor != null){
                    cursor.close();
                }
            }
        }else{
            return uri.getPath();
        }
    }


    public static CharSequence getClickableHtml(String html, boolean clickable) {
        if(StringUtils.isEmpty(html)){
            return null;
        }
        // Parses the HTML into spans, then covers each URLSpan's range with a ClickableSpan that
        // uses the same flags. Null or empty input returns null.
        Spanned spannedHtml = Html.fromHtml(html);
        SpannableStringBuilder clickableHtmlBuilder = new SpannableStringBuilder(spannedHtml);
        // This first value of end only bounds the getSpans search over the whole text; inside the
        // loop it is reset to each span's end.
        int end = spannedHtml.length();
        URLSpan[] urls = clickableHtmlBuilder.getSpans(0, end, URLSpan.class);
        for (final URLSpan span : urls) {
            int start = clickableHtmlBuilder.getSpanStart(span);
            end = clickableHtmlBuilder.getSpanEnd(span);
            int flags = clickableHtmlBuilder.getSpanFlags(span);
            ClickableSpan clickable_span = new ClickableSpan() {
                public void onClick(View view) {
                    //参数跳转
                    WebInfo webInfo = new WebInfo(UIHelper.getString(R.string.lab_detail), span.getURL());
                    String uriStr = "senior://" + App.mContext.getApplicationInfo().processName;

                    Uri.Builder builder1 = Uri.parse(uriStr).buildUpon().appendPath("NetWeb").appendPath("params".toLowerCase(Locale.US));
                    builder1.appendQueryParameter("webInfoJson", new Gson().toJson(webInfo));
                    Uri uri = builder1.build();
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    App.mContext.startActivity(intent);
                }
            };
            if(!clickable){
                clickable_span = null;
            }
            clickableHtmlBuilder.setSpan(clickable_span, start, end, flags);
        }
        return clickableHtmlBuilder;
    }

    public static boolean isGif(String playUrl) {
        // Reads the text after the last dot, lower-cased, and accepts it if it starts with "gif".
        // So "clip.GIF?size=2" counts as a GIF, while a URL with no dot, or an empty one, does
        // not.
        if(!StringUtils.isEmpty(playUrl)){
            int index = playUrl.lastIndexOf(".");
            if(index != -1){
                String ext = playUrl.substring(index + 1);
                ext = ext.toLowerCase();
                if(ext.startsWith("gif")){
                    return true;
                }
            }
        }
        return false;
    }

    public static int getAgeByBirth(String birthDay){
        // On API 26 and above this parses MM-dd-yyyy with java.time and returns the whole years
        // between birth and today. A parse failure there is logged, and the Calendar path below
        // runs instead, which also serves older devices. Unparseable input returns 0 on every
        // path.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            try{
                LocalDate  birthLocalDate = LocalDate.from(DateTimeFormatter.ofPattern("MM-dd-yyyy").parse(birthDay));
                LocalDate now = LocalDate.now();
                Period p = Period.between(birthLocalDate,now);
                return p.getYears();
            }catch (Exception e){
                UIHelper.log("日期生日转换失败:" + e.getMessage());
            }
        }
        // SimpleDateFormat is lenient by default, so out-of-range fields roll over instead of
        // failing: a month of 13 parses as January of the following year.
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy");
        try{
            Date birthDate = sdf.parse(birthDay);
            Calendar today = Calendar.getInstance();
            today.setTime(new Date());
            Calendar birth = Calendar.getInstance();
            birth.setTime(birthDate);
            if (birth.after(today)) {//生日在当前日期之后
                return 0;
            }
            // This path subtracts calendar years and then one more if this year's birthday has not
            // been reached yet. A date in the future returns 0.
            int age = today.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
            if (today.get(Calendar.MONTH) < birth.get(Calendar.MONTH)
                    || (today.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
                    && today.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
                age--;
            }
            return age;
        }catch (Exception e){
        }
        return 0;
    }

    /**
     * 是否为官方用户
     */
    public static boolean isNotFindUserDetail(String userId){
        // True only when userId equals an entry of the system_user_ids string array; the
        // comparison is by exact string equality.
        String systemUsers[] = App.mContext.getResources().getStringArray(R.array.system_user_ids);
        if(systemUsers == null || systemUsers.length == 0){
            return false;
        }
        return Arrays.asList(systemUsers).contains(userId);
    }

    /**
     * 是否为不上传位置的用户
     */
    public static boolean filterLocationUser(String userId){
        // True only when userId equals an entry of the filter_location_upload_ids string array.
        String filteredUserIds[] = App.mContext.getResources().getStringArray(R.array.filter_location_upload_ids);
        if(filteredUserIds == null || filteredUserIds.length == 0){
            return false;
        }
        return Arrays.asList(filteredUserIds).contains(userId);
    }

    public static String formatDateTime(long seconds) {
        // Splits seconds into days, hours, minutes and seconds, then folds the days back into the
        // hours. The output is HH:mm:ss from one hour up, mm:ss from one minute up, and 00:ss
        // below that. Example: 90061 s gives 1 day, 1 h, 1 min and 1 s, which prints as
        // "25:01:01". Example: 125 s prints as "02:05".
        long unitSeconds = 1;
        long part = unitSeconds * 60;//分钟
        long unitMinutes = part;
        part *= 60;//小时
        long unitHours = part;
        part *= 24;//天
        long unitDays = part;
        long days = seconds / unitDays;
        long hours = (seconds % unitDays) / unitHours;
        long minutes = (seconds % unitHours) / unitMinutes;
        long ss = (seconds % unitMinutes) / unitSeconds;
        if (days > 0) {
            // Days only add to the hour count, so 100 hours or more print with three or more hour
            // digits.
            hours = days * 24 + hours;
            return (hours < 10 ? "0" + hours : hours) + ":" + (minutes < 10 ? "0" + minutes : minutes) + ":" + (ss < 10 ? "0" + ss : ss);
        } else if (hours > 0) {
            return (hours < 10 ? "0" + hours : hours) + ":" + (minutes < 10 ? "0" + minutes : minutes) + ":" + (ss < 10 ? "0" + ss : ss);
        } else if (minutes > 0) {
            return (minutes < 10 ? "0" + minutes : minutes) + ":" + (ss < 10 ? "0" + ss : ss);
        } else {
            return "00:" + (ss < 10 ? "0" + ss : ss);
        }
    }

    public static String getCacheKey(String urlStr) {
        // Appends "_" and the user id whenever BasicInfo is present, so cached data is kept apart
        // per user. Without BasicInfo the bare URL is the key.
        BasicInfo bInfo = AppUserManager.Instance().getBasicInfo();
        return bInfo == null ? urlStr : (urlStr + "_" + bInfo.getUserId());
    }

    public static void statisticsEvent(String event, Map<String, String> params){
        // Forwards to the FirebaseStatisticsManager singleton unchanged.
        FirebaseStatisticsManager.Instance().statisticsEvent(event, params);
    }

    public static void statisticsEvent(String event){
        // Passes an empty map rather than null for events without parameters.
        HashMap<String, String> params = new HashMap<>();
        FirebaseStatisticsManager.Instance().statisticsEvent(event, params);
    }

    /**
     * 根据名字获取Android资源ID
     *
     * @param name mipmap资源名
     */
    public static int getResourceMipmapIDByName(String name) {
        int ResourceId = 0;
        // getIdentifier returns 0 when this package has no mipmap of that name. An exception
        // during the lookup also leaves 0.
        try {
            String pgName = App.mContext.getPackageName();
            Resources resources = App.mContext.getResources();
            ResourceId = resources.getIdentifier(name, "mipmap", pgName);
        } catch (Exception e) {
        }
        return ResourceId;
    }

    /**
     * 根据名字获取Android资源ID
     *
     * @param name id资源名
     */
    public static int getResourceIdIDByName(String name) {
        int ResourceId = 0;
        // Like the mipmap lookup but for the "id" type. Here the package name is read outside the
        // try block.
        String pgName = App.mContext.getPackageName();
        try {
            Resources resources = App.mContext.getResources();
            ResourceId = resources.getIdentifier(name, "id", pgName);
        } catch (Exception e) {
        }
        return ResourceId;
    }

    /**
     * 根据名字获取Android资源ID
     *
     * @param name drawable资源名
     */
    public static int getResourceDrawableIDByName(String name) {
        // Unlike the two lookups above, this one has no catch, so an exception reaches the caller.
        // A missing drawable still gives 0.
        String pgName = App.mContext.getPackageName();
        Resources resources = App.mContext.getResources();
        return resources.getIdentifier(name, "drawable", pgName);
    }

    /**
     * 根据名字获取Android资源ID
     *
     * @param name color资源名
     */
    public static int getResourceColorIDByName(String name) {
        // Returns 0 when no color of that name exists. Exceptions are not caught.
        String pgName = App.mContext.getPackageName();
        Resources resources = App.mContext.getResources();
        return resources.getIdentifier(name, "color", pgName);
    }

    public static String getGenderName(int userGender, int[] types){
        // The KeyValue found for types holds JSON: a list of [name, id] string pairs. The method
        // returns the name whose id equals the gender number as text. Example:
        // [["Woman","1"],["Couple","3"]] with gender 3 returns "Couple". A gender of 0 or below,
        // or no match, returns the lab_man string.
        if(userGender > 0){
            KeyValue keyValue = AppDataManager.Instance().findDataById(types);
            Type jsonType = new TypeToken<List<List<String>>>(){}.getType();
            List<List<String>> genderList = new Gson().fromJson(keyValue.getValue(), jsonType);
            for(int i = 0; i < genderList.size(); i++){
                List<String> infos = genderList.get(i);
                String id = infos.get(1);
                String name = infos.get(0);
                if(String.valueOf(userGender).equals(id)){
                    return name;
                }
            }
        }
        return UIHelper.getString(R.string.lab_man);
    }

    public static int getUserGenderAvatarBigImg(int gender, int... types){
        // Resolves mipmaps named like "woman_avatar". The result is 0 if that resource is absent.
        String genderName = getGenderAvatarName(gender, types);
        return getResourceMipmapIDByName(genderName + "_avatar");
    }

    public static int getUserGenderAvatarSvgCircleImg(int gender, int[] types){
        // This and the next two getters resolve drawables, such as "svg_couple_avatar_nor",
        // "svg_man_transparent_avatar_nor" and "select_woman_avatar_style".
        String genderName = getGenderAvatarName(gender, types);
        return getResourceDrawableIDByName("svg_" + genderName + "_avatar_nor");
    }

    public static int getUserGenderAvatarSvgTransparentCircleImg(int gender, int[] types){
        String genderName = getGenderAvatarName(gender, types);
        return getResourceDrawableIDByName("svg_" + genderName + "_transparent_avatar_nor");
    }

    public static int getUserGenderAvatarSvgCircleSelectStyle(int gender, int[] types){
        String genderName = getGenderAvatarName(gender, types);
        return getResourceDrawableIDByName("select_" + genderName + "_avatar_style");
    }

    public static int getUserGenderIcon(int gender, int... types){
        // Resolves mipmaps named "icon_" plus the gender name, for example "icon_couple".
        String genderName = getGenderAvatarName(gender, types);
        return getResourceMipmapIDByName("icon_" + genderName);
    }

    public static int getUserGenderIconBg(int gender, int... types){
        // Resolves drawables named with the gender name plus "_bg_style", for example
        // "man_bg_style".
        String genderName = getGenderAvatarName(gender, types);
        return getResourceDrawableIDByName(genderName + "_bg_style");
    }

    public static String getVestSerialAddress(){
        // StringUtils.stringFormat(null) is the fallback when no BasicInfo is held. Otherwise
        // UIHelper's serial form is built from the country, state and city.
        String address = StringUtils.stringFormat(null);
        BasicInfo basicInfo = AppUserManager.Instance().getBasicInfo();
        if(basicInfo != null){
            address = UIHelper.getLocationSerialStr(basicInfo.getCountryName(), basicInfo.getStateName(), basicInfo.getCityName());
        }
        return address;
    }

    public static String getVestParallelAddress(){
        // Same as getVestSerialAddress, but with UIHelper's parallel form of the same three
        // fields.
        String address = StringUtils.stringFormat(null);
        BasicInfo basicInfo = AppUserManager.Instance().getBasicInfo();
        if(basicInfo != null){
            address = UIHelper.getLocationParallelStr(basicInfo.getCountryName(), basicInfo.getStateName(), basicInfo.getCityName());
        }
        return address;
    }

    public static String getCompleteUrl(String url) {
        // Prefixes url with the domainName stored in preferences, or with a fixed default base
        // when none is saved. No separator is inserted, so a stored domainName must carry its own
        // trailing slash.
        String domainName = getDataParam("domainName");
        if(StringUtils.isEmpty(domainName)){
            //没有保存域名时使用默认地址
            return "https://www.app-host.example/senior/" + url;
        }else{
            return domainName + url;
        }
    }

    public static void sendHighestPassMsg(String msg, String targetId, boolean doubtOpen) {
        // Sends a private-conversation text message to targetId through RongIM, with null push
        // content and push data. When doubtOpen is true, the message extra carries "HighestPass".
        TextMessage textMessage = TextMessage.obtain(msg);
        if(doubtOpen){
            textMessage.setExtra("HighestPass");
        }
        Message myMessage = Message.obtain(targetId, Conversation.ConversationType.PRIVATE, textMessage);
        // Every callback only logs, so the caller learns nothing about success or failure.
        RongIM.getInstance().sendMessage(myMessage, null, null, new IRongCallback.ISendMessageCallback() {
            @Override
            public void onAttached(Message message) {
                UIHelper.log("sendMsg -> onAttached");
            }

            @Override
            public void onSuccess(Message message) {
                UIHelper.log("sendMsg -> onSuccess");
            }

            @Override
            public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                UIHelper.log("sendMsg -> onError");
            }
        });
    }

    public static String getGenderAvatarName(int gender, int[] types){
        // Gender 1 maps to "woman" and 3 to "couple"; every other value, including 2 and 0, maps
        // to "man".
        String genderName = "man";
        if(gender == 1){
            genderName = "woman";
        }else if(gender == 3){
            genderName = "couple";
        }
        return genderName;
    }

    public static String getFlashKey(String key){
        // Adds today's device-local date as yyyy-MM-dd. The key therefore changes at local
        // midnight, and a stored value is found only on the day it was written.
        String curDate = Tools.getDateStr("yyyy-MM-dd");
        return key + "_" + curDate;
    }

    public static FlashRuleInfo findCacheFlashRuleInfo(String key){
        String cacheRuleKey = Tools.getFlashKey(key);
        // A missing key reads as "{}", so Gson returns a FlashRuleInfo with default field values
        // instead of null.
        String currentRuleStr = Tools.getDataParam(cacheRuleKey, "{}");
        return new Gson().fromJson(currentRuleStr, FlashRuleInfo.class);
    }

    public static String getConstellation(Date dt) {
        // Each month has a cutoff day: on or before it the sign is the one that began in the
        // previous month, and after it the next sign. Example: month 3, day 21 is past the cutoff
        // of 20, so the result is index 2 (lab_aries). January wraps back to index 11. The
        // Calendar uses the device default zone.
        SparseArray<String> constellArray = fillConstellationList();
        Calendar cal = Calendar.getInstance();
        cal.setTime(dt);
        // 所查询日期在日历中的月 （日历中的月份比实际时间要小一个月）
        int month = cal.get(Calendar.MONTH) + 1;
        // 所查询日期在月份中的号数
        int currentDay = cal.get(Calendar.DAY_OF_MONTH);
        String constellation = null;
        switch (month) {
            case 1:
                constellation = currentDay <= 20 ? constellArray.get(11)
                        : constellArray.get(0);
                break;
            case 2:
                constellation = currentDay <= 19 ? constellArray.get(0)
                        : constellArray.get(1);
                break;
            case 3:
                constellation = currentDay <= 20 ? constellArray.get(1)
                        : constellArray.get(2);
                break;
            case 4:
                constellation = currentDay <= 20 ? constellArray.get(2)
                        : constellArray.get(3);
                break;
            case 5:
                constellation = currentDay <= 21 ? constellArray.get(3)
                        : constellArray.get(4);
                break;
            case 6:
                constellation = currentDay <= 21 ? constellArray.get(4)
                        : constellArray.get(5);
                break;
            case 7:
                constellation = currentDay <= 22 ? constellArray.get(5)
                        : constellArray.get(6);
                break;
            case 8:
                constellation = currentDay <= 23 ? constellArray.get(6)
                        : constellArray.get(7);
                break;
            case 9:
                constellation = currentDay <= 23 ? constellArray.get(7)
                        : constellArray.get(8);
                break;
            case 10:
                constellation = currentDay <= 23 ? constellArray.get(8)
                        : constellArray.get(9);
                break;
            case 11:
                constellation = currentDay <= 22 ? constellArray.get(9)
                        : constellArray.get(10);
                break;
            case 12:
                constellation = currentDay <= 21 ? constellArray.get(10)
                        : constellArray.get(11);
                break;
        }
        return constellation;
    }

    private static SparseArray<String> fillConstellationList() {
        // Maps keys 0 to 11 in sign order, from lab_aquarius to lab_capricorn. The indices in
        // getConstellation rely on this order. The array and its strings are rebuilt on every
        // call.
        SparseArray<String> constellArray = new SparseArray<String>();
        constellArray.put(0, UIHelper.getString(R.string.lab_aquarius));// 水瓶座
        constellArray.put(1, UIHelper.getString(R.string.lab_pisces));// 双鱼座
        constellArray.put(2, UIHelper.getString(R.string.lab_aries));// 白羊座
        constellArray.put(3, UIHelper.getString(R.string.lab_bai_taurus));// 金牛座
        constellArray.put(4, UIHelper.getString(R.string.lab_bai_gemini));// 双子座
        constellArray.put(5, UIHelper.getString(R.string.lab_cancer));// 巨蟹座
        constellArray.put(6, UIHelper.getString(R.string.lab_leo));// 狮子座
        constellArray.put(7, UIHelper.getString(R.string.lab_virgo));// 处女座
        constellArray.put(8, UIHelper.getString(R.string.lab_libra));// 天秤座
        constellArray.put(9, UIHelper.getString(R.string.lab_scorpio));// 天蝎座
        constellArray.put(10, UIHelper.getString(R.string.lab_sagittarius));// 射手座
        constellArray.put(11, UIHelper.getString(R.string.lab_capricorn));// 摩羯座
        return constellArray;
    }
}
