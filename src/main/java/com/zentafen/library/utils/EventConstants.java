/*
 * Event name strings held as compile-time constants, with no behavior; every value shown is
 * exactly its own field name, letter for letter.
 */
package com.zentafen.library.utils;

/**
 * The values are inlined into the code that reads them, so editing one here reaches callers only
 * once they are recompiled. Any comparison against a received name must match the case shown, for
 * example inapp_play_success in lowercase and Three_tryOut_upgrade_success in mixed case.
 */
public class EventConstants {

    /**
     * The first five names share the _register_source suffix and differ only in the leading word.
     */
    public static final String Facebook_register_source = "Facebook_register_source";

    public static final String Google_register_source = "Google_register_source";

    public static final String Apple_register_source = "Apple_register_source";

    public static final String Phone_register_source = "Phone_register_source";

    public static final String Email_register_source = "Email_register_source";

    public static final String SayHi_fast_send = "SayHi_fast_send";

    public static final String SayHi_div_send = "SayHi_div_send";

    public static final String Match_success = "Match_success";

    public static final String Match_send_message_success = "Match_send_message_success";

    /**
     * From here to the end, every name except the two _play_success entries ends in
     * _upgrade_success; those 22 differ only in the part before that suffix.
     */
    public static final String Me_upgrade_success = "Me_upgrade_success";

    public static final String Message_upgrade_success = "Message_upgrade_success";

    public static final String Message_User_Card_upgrade_success = "Message_User_Card_upgrade_success";

    public static final String Three_tryOut_upgrade_success = "Three_tryOut_upgrade_success";

    public static final String Search_card_upgrade_success = "Search_card_upgrade_success";

    public static final String Contacts_drag_upgrade_success = "Contacts_drag_upgrade_success";

    public static final String Contacts_card_upgrade_success = "Contacts_card_upgrade_success";

    public static final String Contacts_visitors_upgrade_success = "Contacts_visitors_upgrade_success";

    public static final String Contacts_myLikes_upgrade_success = "Contacts_myLikes_upgrade_success";

    public static final String Contacts_sayHi_upgrade_success = "Contacts_sayHi_upgrade_success";

    public static final String QuickChat_float_upgrade_success = "QuickChat_float_upgrade_success";

    public static final String QuickChat_popup_upgrade_success = "QuickChat_popup_upgrade_success";

    public static final String Contacts_likedMe_upgrade_success = "Contacts_likedMe_upgrade_success";

    public static final String Room_join_upgrade_success = "Room_join_upgrade_success";

    public static final String Search_filter_distance_upgrade_success = "Search_filter_distance_upgrade_success";

    public static final String Search_filter_advanced_upgrade_success = "Search_filter_advanced_upgrade_success";

    /**
     * These two end in _play_success instead of the surrounding _upgrade_success suffix, so a
     * check on that suffix does not match them.
     */
    public static final String inapp_play_success = "inapp_play_success";

    public static final String sub_play_success = "sub_play_success";

    public static final String Edit_basic_upgrade_success = "Edit_basic_upgrade_success";

    public static final String Edit_albums_upgrade_success = "Edit_albums_upgrade_success";

    public static final String Edit_preferences_upgrade_success = "Edit_preferences_upgrade_success";

    public static final String Sign_draw_upgrade_success = "Sign_draw_upgrade_success";

    public static final String Sale_upgrade_success = "Sale_upgrade_success";

    /**
     * Nothing enforces that a value equals its field name. A new entry keeps that pattern only if
     * it is written that way by hand.
     */
    public static final String Continue_now_upgrade_success = "Continue_now_upgrade_success";

}
