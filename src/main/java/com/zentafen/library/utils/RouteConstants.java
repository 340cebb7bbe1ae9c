/*
 * Holds the route path strings for screens, fragments and dialogs. Each value has the form
 * "/<group>/<name>", and the first segment sorts the entries into groups: "app", "sign", "search",
 * "interact", "pay" and "main".
 */
package com.zentafen.library.utils;

public class RouteConstants {
    public static final String SplashActivity1 = "/app/SplashActivity1";
    /**
     * Unlike the other splash entries, this one sits in the "sign" group, together with
     * ForgotPassActivity.
     */
    public static final String SplashActivity2 = "/sign/SplashActivity2";
    public static final String SplashActivity3 = "/app/SplashActivity3";
    public static final String SplashActivity4 = "/app/SplashActivity4";
    public static final String SplashActivity5 = "/app/SplashActivity5";
    public static final String MainActivity = "/app/MainActivity";
    public static final String LoginActivity = "/app/LoginActivity";
    public static final String RegisterActivity = "/app/RegisterActivity";
    public static final String WelcomeActivity = "/app/WelcomeActivity";
    /**
     * This fragment is in the "app" group, while SearchActivity below has its own "search" group.
     */
    public static final String SearchFragment = "/app/SearchFragment";
    public static final String ForgotPassActivity = "/sign/ForgotPassActivity";
    public static final String OnlineUserActivity = "/app/OnlineUserActivity";
    public static final String UploadAvatarActivity = "/app/UploadAvatarActivity";
    public static final String EditDataActivity = "/app/EditDataActivity";
    public static final String EditPreferencesActivity = "/app/EditPreferencesActivity";
    public static final String EditAlbumsActivity = "/app/EditAlbumsActivity";
    public static final String BlockedMembersActivity = "/app/BlockedMembersActivity";
    public static final String FlashChatActivity = "/app/FlashChatActivity";
    public static final String VideoCallFragment = "/app/VideoCallFragment";
    public static final String RemoteCallActivity = "/app/RemoteCallActivity";
    public static final String RoomActivity = "/app/RoomActivity";
    public static final String LocalCallActivity = "/app/LocalCallActivity";
    public static final String SayHiActivity = "/app/SayHiActivity";
    public static final String GoldInadequateDialog = "/app/GoldInadequateDialog";
    public static final String SearchActivity = "/search/SearchActivity";
    /**
     * The "interact" group holds only the gift dialog and the gift playback screen.
     */
    public static final String GiftsDialog = "/interact/GiftsDialog";
    public static final String GiftPlayActivity = "/interact/GiftPlayActivity";
    /**
     * The only entry in the "pay" group.
     */
    public static final String ThreeTryOutVipActivity = "/pay/ThreeTryOutVipActivity";
    /**
     * Settings and feedback are the two entries in the "main" group.
     */
    public static final String SettingActivity = "/main/SettingActivity";
    public static final String FeedbackActivity = "/main/FeedbackActivity";
}
