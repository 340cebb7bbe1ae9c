/*
 * String helpers that treat null, "" and the text "null" in any case, so "NULL" too, as empty, and
 * turn empty input into "".
 */
package com.zentafen.library.utils;

import android.text.TextUtils;

public class StringUtils {
    public static String stringFormat(String str) {
        if (isEmpty(str)) return emptyFormat();
        else return str;
    }

    public static boolean isEmpty(String str) {
        boolean isEmp = TextUtils.isEmpty(str);
        if (!isEmp) isEmp = str.equalsIgnoreCase("null");
        return isEmp;
    }

    public static String emptyFormat() {
        return "";
    }
}
