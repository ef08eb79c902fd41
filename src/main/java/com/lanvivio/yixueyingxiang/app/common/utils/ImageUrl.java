/*
 * Strips a trailing "-index" or "-avatar" marker from an image URL and can append one marker, so
 * "a.jpg-index" becomes "a.jpg" and then "a.jpg-avatar".
 */
package com.lanvivio.yixueyingxiang.app.common.utils;

public class ImageUrl {

    private static final String INDEX = "-index";
    private static final String AVATAR = "-avatar";

    public static String format(String url) {
        // replace removes every occurrence of the marker, not only the trailing one.
        if (url.endsWith(INDEX)) {
            url = url.replace(INDEX, "");
        }
        if (url.endsWith(AVATAR)) {
            url = url.replace(AVATAR, "");
        }
        return url;
    }

    public static String formatIndex(String url) {
        return format(url) + INDEX;
    }

    public static String formatAvatar(String url) {
        return format(url) + AVATAR;
    }
}
