/*
 * Collects the app's fixed strings in one place: a few literal addresses and labels, a long list
 * of server endpoint strings read from Android string resources, four cache directory fragments,
 * and the nested Cache holder of storage key names. The resource-backed fields are filled once by
 * UIHelper.getString when the class is first initialized and do not change afterwards, while the
 * literal fields are compile-time constants. Nothing is computed per call, so callers read the
 * fields directly and all share the same String instances.
 */
package com.zentafen.library.utils;

import com.zentafen.library.R;

/**
 * Only static final fields are declared, so there is no per-instance state. The static initializer
 * runs the UIHelper.getString calls in declaration order. An exception from any one of them fails
 * initialization of the whole class, and every resource-backed field then stays unreachable for
 * the rest of the process.
 */
public class Constants {
    //启动人脸识别获 token 的链接
    public static final String GET_BAIDU_FACE_AUTH_URL = "https://aip.baidubce.com/oauth/2.0/token?grant_type=client_credentials";
    //启动人脸识别的链接
    public static final String START_BAIDU_IDENTIFICATION_URL = "https://aip.baidubce.com/rest/2.0/face/v3/detect";
    //服务条款跳转 URL
    public static final String SERVICE_AGREEMENT_URL = "terms";
    //隐私条款
    public static final String PRIVACY_POLICY_URL = "privacy";

    /**
     * A static final String with a literal initializer is a compile-time constant, and the
     * compiler copies its value into each reader. Reading DEVICE_TYPE, the cache paths or the
     * Cache keys therefore does not trigger this class's initialization, unlike reading any
     * UIHelper-backed field.
     */
    public static final String DEVICE_TYPE = "Android";


    /**
     * The value is looked up by resource id once, during class initialization, rather than at each
     * use. A resource that varies by qualifier is resolved with whatever configuration
     * UIHelper.getString sees at that moment, and later configuration changes are not picked up.
     */
    public static final String FIND_OSS_BUCKET_URL = UIHelper.getString(R.string.FIND_OSS_BUCKET_URL);
    /**
     * Each field name is identical to its R.string name. Adding an endpoint takes a string
     * resource plus one line in this pattern. A resource name that does not exist is a compile
     * error at R.string, not a runtime failure.
     */
    public static final String UPDATE_USER_BASE_INFO_URL = UIHelper.getString(R.string.UPDATE_USER_BASE_INFO_URL);
    public static final String UPDATE_USER_LOCATION_URL = UIHelper.getString(R.string.UPDATE_USER_LOCATION_URL);
    public static final String FIND_USER_BASIC_URL = UIHelper.getString(R.string.FIND_USER_BASIC_URL);
    public static final String USER_LOGIN_URL = UIHelper.getString(R.string.USER_LOGIN_URL);
    public static final String CHECK_EMAIL_URL = UIHelper.getString(R.string.CHECK_EMAIL_URL);
    public static final String CHECK_NAME_URL = UIHelper.getString(R.string.CHECK_NAME_URL);
    public static final String USER_REGISTER_URL = UIHelper.getString(R.string.USER_REGISTER_URL);
    public static final String UPLOAD_FCM_TOKEN_URL = UIHelper.getString(R.string.UPLOAD_FCM_TOKEN_URL);
    public static final String UPDATE_FACE_FLAG_URL = UIHelper.getString(R.string.UPDATE_FACE_FLAG_URL);
    public static final String FIND_FLASH_CHAT_USER_URL = UIHelper.getString(R.string.FIND_FLASH_CHAT_USER_URL);
    public static final String FIND_RONG_USER_URL = UIHelper.getString(R.string.FIND_RONG_USER_URL);
    public static final String UPDATE_USER_AVATAR_URL = UIHelper.getString(R.string.UPDATE_USER_AVATAR_URL);
    public static final String USER_LIKE_CHOOSE_URL = UIHelper.getString(R.string.USER_LIKE_CHOOSE_URL);
    public static final String FIND_USER_DETAIL_URL = UIHelper.getString(R.string.FIND_USER_DETAIL_URL);
    public static final String FIND_RECOMMEND_CARDS_URL = UIHelper.getString(R.string.FIND_RECOMMEND_CARDS_URL);
    public static final String UPDATE_EXTRA_URL = UIHelper.getString(R.string.UPDATE_EXTRA_URL);
    public static final String UPDATE_INTRODUCTION_URL = UIHelper.getString(R.string.UPDATE_INTRODUCTION_URL);
    public static final String SAY_HI_URL = UIHelper.getString(R.string.SAY_HI_URL);
    public static final String FIND_STATISTIC_NEW_FLAG_URL = UIHelper.getString(R.string.FIND_STATISTIC_NEW_FLAG_URL);
    public static final String LOOK_PERSON_URL = UIHelper.getString(R.string.LOOK_PERSON_URL);
    public static final String LIKE_PERSON_URL = UIHelper.getString(R.string.LIKE_PERSON_URL);
    public static final String UPDATE_MY_FAVES_FLAG_URL = UIHelper.getString(R.string.UPDATE_MY_FAVES_FLAG_URL);
    public static final String UPDATE_VIEWED_ME_FLAG_URL = UIHelper.getString(R.string.UPDATE_VIEWED_ME_FLAG_URL);
    public static final String SEND_VERIFICATION_CODE_URL = UIHelper.getString(R.string.SEND_VERIFICATION_CODE_URL);
    public static final String FORGET_PASS_CHANGE_URL = UIHelper.getString(R.string.FORGET_PASS_CHANGE_URL);
    public static final String REGISTER_RONGYUN_USER_URL = UIHelper.getString(R.string.REGISTER_RONGYUN_USER_URL);
    public static final String USER_REPORT_URL = UIHelper.getString(R.string.USER_REPORT_URL);
    public static final String BLOCK_USER_URL = UIHelper.getString(R.string.BLOCK_USER_URL);
    public static final String SEARCH_PAGING_USER_URL = UIHelper.getString(R.string.SEARCH_PAGING_USER_URL);
    public static final String USER_CHAT_FLAG_UPDATE_URL = UIHelper.getString(R.string.USER_CHAT_FLAG_UPDATE_URL);
    public static final String FEED_BACK_URL = UIHelper.getString(R.string.FEED_BACK_URL);
    public static final String SUB_PAY_ORDER_CHECK_URL = UIHelper.getString(R.string.SUB_PAY_ORDER_CHECK_URL);
    public static final String INAPP_PAY_ORDER_CHECK_URL = UIHelper.getString(R.string.INAPP_PAY_ORDER_CHECK_URL);
    public static final String FIND_BLOCKS_URL = UIHelper.getString(R.string.FIND_BLOCKS_URL);
    /**
     * This field differs from FIND_VIDEO_CALLS_URL further down only by the trailing S. Each reads
     * its own resource, so the two can hold different values.
     */
    public static final String FIND_VIDEO_CALL_URL = UIHelper.getString(R.string.FIND_VIDEO_CALL_URL);
    public static final String UPDATE_USER_PASS_URL = UIHelper.getString(R.string.UPDATE_USER_PASS_URL);
    public static final String DISABLE_ACCOUNT_URL = UIHelper.getString(R.string.DISABLE_ACCOUNT_URL);
    public static final String NEW_MATCH_LIST_URL = UIHelper.getString(R.string.NEW_MATCH_LIST_URL);
    public static final String FIND_PRAISE_INFO_URL = UIHelper.getString(R.string.FIND_PRAISE_INFO_URL);
    public static final String READ_NEW_MATCHES_URL = UIHelper.getString(R.string.READ_NEW_MATCHES_URL);
    public static final String DELETE_USER_MATCH_URL = UIHelper.getString(R.string.DELETE_USER_MATCH_URL);
    public static final String UPDATE_ALBUM_URL = UIHelper.getString(R.string.UPDATE_ALBUM_URL);
    public static final String UPDATE_DETAIL_URL = UIHelper.getString(R.string.UPDATE_DETAIL_URL);
    /**
     * This field differs from UPDATE_DETAIL_URL only by the S in both the field and the resource
     * name. The two are separate lookups and need not be equal.
     */
    public static final String UPDATE_DETAILS_URL = UIHelper.getString(R.string.UPDATE_DETAILS_URL);
    public static final String FIND_QUESTION_ANSWERS_URL = UIHelper.getString(R.string.FIND_QUESTION_ANSWERS_URL);
    public static final String ABOUT_QA_SUBMIT_URL = UIHelper.getString(R.string.ABOUT_QA_SUBMIT_URL);
    public static final String FIND_SIGN_ACTIVITY_URL = UIHelper.getString(R.string.FIND_SIGN_ACTIVITY_URL);
    public static final String UPDATE_USER_INTEREST_INFOS_URL = UIHelper.getString(R.string.UPDATE_USER_INTEREST_INFOS_URL);
    public static final String UPDATE_PREFERENCE_URL = UIHelper.getString(R.string.UPDATE_PREFERENCE_URL);

    public static final String FIND_NEARBY_STATUS_BAR_URL = UIHelper.getString(R.string.FIND_NEARBY_STATUS_BAR_URL);
    public static final String MESSAGE_RECEIVE_URL = UIHelper.getString(R.string.MESSAGE_RECEIVE_URL);
    public static final String FIRE_BASE_LOGIN_URL = UIHelper.getString(R.string.FIRE_BASE_LOGIN_URL);
    public static final String FIND_VIDEO_CALLS_URL = UIHelper.getString(R.string.FIND_VIDEO_CALLS_URL);
    public static final String FIND_RTM_TOKEN_URL = UIHelper.getString(R.string.FIND_RTM_TOKEN_URL);
    public static final String FIND_ONLINE_MATCH_URL = UIHelper.getString(R.string.FIND_ONLINE_MATCH_URL);
    public static final String FIND_RTC_TOKEN_URL = UIHelper.getString(R.string.FIND_RTC_TOKEN_URL);
    public static final String BEFORE_CONNECT_URL = UIHelper.getString(R.string.BEFORE_CONNECT_URL);
    public static final String SIGN_DRAW_URL = UIHelper.getString(R.string.SIGN_DRAW_URL);
    public static final String RANDOM_USER_LOGIN_URL = UIHelper.getString(R.string.RANDOM_USER_LOGIN_URL);
    public static final String CALL_STATUS_REPORT_URL = UIHelper.getString(R.string.CALL_STATUS_REPORT_URL);
    public static final String FIND_USER_BALANCE_URL = UIHelper.getString(R.string.FIND_USER_BALANCE_URL);
    public static final String FIND_ONLINE_USER_URL = UIHelper.getString(R.string.FIND_ONLINE_USER_URL);
    public static final String UPDATE_GENDER_URL = UIHelper.getString(R.string.UPDATE_GENDER_URL);
    public static final String FIND_VEST_VIDEOS_URL = UIHelper.getString(R.string.FIND_VEST_VIDEOS_URL);
    public static final String FIND_GIFTS_URL = UIHelper.getString(R.string.FIND_GIFTS_URL);
    public static final String GIVE_GIFT_URL = UIHelper.getString(R.string.GIVE_GIFT_URL);
    public static final String COINS_PRODUCTS_URL = UIHelper.getString(R.string.COINS_PRODUCTS_URL);

    public static final String FIND_VIDEO_ROOMS_URL = UIHelper.getString(R.string.FIND_VIDEO_ROOMS_URL);
    public static final String FIND_VIDEO_ROOM_USERS_URL = UIHelper.getString(R.string.FIND_VIDEO_ROOM_USERS_URL);

    /**
     * Each cache path fragment starts and ends with a slash. It can sit between a base directory
     * without a trailing slash and a file name, for example base + "/senior/img/" + "a.jpg".
     */
    public static final String CACHE_APK_PATH = "/senior/apk/";

    public static final String CACHE_IMG_PATH = "/senior/img/";

    public static final String CACHE_VIDEO_PATH = "/senior/video/";

    public static final String CACHE_AUDIO_PATH = "/senior/audio/";


    /**
     * Holds only key names, with no values or storage logic. Each key is a plain literal, so
     * changing its text changes the key itself, and anything stored under the old text is no
     * longer found through the constant.
     */
    public static class Cache {

        public static final String USER_INFO_KEY = "userInfo";
        public static final String MESSAGE_UNREAD_COUNT_KEY = "messageUnReadCount";

        /**
         * The key text ends in Time although the field name does not. Callers go through the
         * constant, so the field can be renamed, but the text must stay as written to keep
         * matching existing entries.
         */
        public static final String VIP_BECOME_CLICK_KEY = "vipBeComeClickTime";

        /**
         * This text starts with a capital letter, as does SALE_START_TIME_KEY, unlike most keys
         * here. Java strings compare case-sensitively, so the capitalization is part of the key.
         */
        public static final String THREE_TRY_OUT_VIP_KEY = "ThreeTryOutVip";

        public static final String SEARCH_FILTER_KEY = "searchFilterKey";

        public static final String NOT_VIP_FIRST_FLASH_KEY = "notVipFirstFlash";

        public static final String SALE_START_TIME_KEY = "SaleStartTime";

        public static final String SHOW_SALE_ALERT_KEY = "showSaleAlert";

    }


}
