/*
 * Checks form input with regular expressions for email, mobile phone and nickname, where each
 * check returns false for null and must match the whole string.
 */
package com.lanvivio.yixueyingxiang.app.framework.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FormUtil {


    public static boolean isValidEmail(String email) {
        if (email == null) return false;
        String check = "^([a-zA-Z0-9_.-])+@([a-zA-Z0-9-])+.([a-zA-Z0-9]{2,4})(.[a-z]{2})?";
        Pattern regex = Pattern.compile(check);
        Matcher matcher = regex.matcher(email);
        return matcher.matches();
    }

    public static boolean isValidPhone(String phone) {
        if (phone == null) return false;
        // Eleven digits: a listed prefix, for example 13 with any digit or 15 with a digit other
        // than 4, followed by eight more digits.
        String check = "^((13[0-9])|(15[^4,\\D])|(18[0,2,5-9]))\\d{8}$";
        Pattern regex = Pattern.compile(check);
        Matcher matcher = regex.matcher(phone);
        return matcher.matches();
    }

    public static boolean isValidNickName(String nick_name) {
        if (nick_name == null) return false;
        String check  = "^[\u4e00-\u9fa5a-zA-Z0-9]+$";
        Pattern regex = Pattern.compile(check);
        Matcher matcher = regex.matcher(nick_name);
        return matcher.matches();
    }

}
