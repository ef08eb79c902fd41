/*
 * Parses raw cookie text with one cookie per line: one method rebuilds a request cookie string and
 * the other picks out the session cookie.
 */
package com.lanvivio.yixueyingxiang.utils;

public class CookiesUtil {

    /**
     * Keeps only the name=value part before the first ';' on each line and ends every pair with
     * ';'; "a=1; Path=/\nb=2" gives "a=1;b=2;", and null or empty input gives "".
     */
    public static String perform(String rawCookies) {
        //saved cookies
        StringBuilder localCookies = new StringBuilder();
        if (!"".equals(rawCookies) && rawCookies != null) {
            for (int i = 0, len = rawCookies.split("\n").length; i < len; i++) {
                String[] cookie = rawCookies.split("\n")[i].split(";");
                String tempCookie = cookie[0];
                //cookies send to server
                localCookies.append(tempCookie).append(";");
            }
        }
        return localCookies.toString();
    }

    //获取sessionid
    public static String getSession(String rawCookies) {
        String sessionid = "";
        if (!"".equals(rawCookies) && rawCookies != null) {
            // Returns the first ';'-separated segment containing "sessionid" from the first line
            // that has it, untrimmed, so "x=1; sessionid=abc" yields " sessionid=abc"; with no
            // match it returns "".
            for (int i = 0; i < rawCookies.split("\n").length; i++) {
                if(rawCookies.split("\n")[i].contains("sessionid")){
                    String[] cookie = rawCookies.split("\n")[i].split(";");
                    for (int j = 0; j < cookie.length; j++) {
                        String tempCookie = cookie[j];
                        if (cookie[j].contains("sessionid")) {
                            return tempCookie;
                        }
                    }
                }
            }
        }
        return sessionid;
    }
}
